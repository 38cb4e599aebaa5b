package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.AFProxyAlbum;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFOpenAlbumCmd extends SimpleCommand {
	public void execute(final INotification notification) {
		
		//when  Local Album called
        AFFacade.get().sendUINotification("album_ui_begin");
	    
		// A new album proxy is registered each time this runs; the old one's cursor is closed.
		AFProxyAlbum old = AFFacade.getAlbumProxy();
		if (old != null) old.onRemove();
		AFProxyAlbum proxy = new AFProxyAlbum(AFFacade.getContext());
    	AFFacade.get().registerProxy(proxy);
        // Waits 1000 ms before the open and empty checks.
        MainThread.sleep(1000);
        // Failure is checked first, so an album that did not open is never reported as empty.
        if (!proxy.isOpen()) {// open error
        	AFFacade.get().sendUINotification("album_ui_failed");
    	}
		else if (proxy.isEmpty()) {// no album
	        AFFacade.get().sendUINotification("album_ui_empty");
		}
        else {// success
            AFFacade.get().sendUINotification("album_ui_okay");
            AFFacade.get().sendUINotification("ALBUM_UI_SHOW");
        }
    }
}
