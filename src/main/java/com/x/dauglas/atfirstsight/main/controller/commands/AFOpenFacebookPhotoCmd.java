/*
 * Fetches, through AFBranch, the photos of the album currently selected in the Facebook data
 * proxy, then sends "fb_album_photos_changed" so the view reloads. The UI notification is sent
 * whatever the fetch returns.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFacebookAlbum;
import com.x.dauglas.atfirstsight.main.models.facebook.AFFacebookData;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFOpenFacebookPhotoCmd extends SimpleCommand {
	@Override
	public void execute(INotification notification) {
		AFFacebookData facebookProxy = AFFacade.getFacebookData();
		AFEntityFacebookAlbum album = facebookProxy.getSelectedAlbum();
		AFBranch.get().fetchFacebookPhotos(album);
		AFFacade.get().sendUINotification("fb_album_photos_changed");
	}
}
