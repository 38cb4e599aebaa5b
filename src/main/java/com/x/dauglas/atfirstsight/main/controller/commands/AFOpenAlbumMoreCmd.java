/*
 * Asks the registered album proxy, if there is one, to open more pictures, then sends
 * "album_ui_more". That UI notification goes out even when no album proxy is registered.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.AFProxyAlbum;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFOpenAlbumMoreCmd extends SimpleCommand {
	public void execute(final INotification notification) {
	    //when  Local Album more picture called
		AFProxyAlbum proxy = AFFacade.getAlbumProxy();
		if (proxy != null) {
			proxy.openMore();
		}
	    AFFacade.get().sendUINotification("album_ui_more");
	}
}
