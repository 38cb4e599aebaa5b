/*
 * Opens the Facebook album view. Without photo permission, it stores "fb_album_op" as the next
 * command and requests the permission asynchronously. With permission and no albums held, it
 * fetches the albums first and shows the view only on success. When albums are already held, it
 * shows the view at once and then refreshes them.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFacebookAlbum;
import com.x.dauglas.atfirstsight.main.models.facebook.AFFacebookData;

import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFOpenFacebookAlbumCmd extends SimpleCommand {
	@Override
	public void execute(INotification notification) {
		AFFacebookData facebookProxy = AFFacade.getFacebookData();
		
		if (!facebookProxy.hasPhotoPermission()) {
			facebookProxy.setNextCommand("fb_album_op");
			AFFacade.get().sendAsyncNotification("FetchPhotoPermission");
		}
		else {
            List<AFEntityFacebookAlbum> entities = facebookProxy.getAlbumEntities();
            // A null or empty album list means nothing can be shown yet, so the fetch must finish
            // first.
            if (entities == null || facebookProxy.getAlbumEntities().isEmpty()) {
    			int count = AFBranch.get().fetchFacebookAlbums();
    			// The fetch result picks the notification: 0 shows the album UI, 2 reports empty,
    			// and any other value reports failure.
    			if (count == 0) { //open successfully
    				AFFacade.get().sendUINotification("FACEBOOK_ALBUM_UI_SHOW");
    				
					AFFacade.get().sendNotification("FACEBOOK_ALBUM_WAIT_SHOW");

    				AFFacade.get().sendUINotification("fb_album_oped");   				
    			}
    			else if (count == 2){ //empty
    				AFFacade.get().sendUINotification("fb_album_empty");	
    			}
    			else {
    				AFFacade.get().sendUINotification("fb_album_op_no");	
				}
            }
            else {
            	AFFacade.get().sendUINotification("FACEBOOK_ALBUM_UI_SHOW");
            	AFFacade.get().sendNotification("FACEBOOK_ALBUM_WAIT_SHOW");
            	// The held albums are shown before the fetch. Any non-negative result sends
            	// "fb_album_data_change" so the view reloads, and "fb_album_oped" follows either
            	// way.
            	int count = AFBranch.get().fetchFacebookAlbums();
            	if (count >= 0) {
            		AFFacade.get().sendUINotification("fb_album_data_change");
            	}
            	AFFacade.get().sendUINotification("fb_album_oped");
            }
        }
	}
}
