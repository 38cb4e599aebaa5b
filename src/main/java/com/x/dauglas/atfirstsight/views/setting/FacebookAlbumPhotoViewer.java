/*
 * Relays model notifications to FacebookAlbumPhotoFragment: a change in the album photos refreshes
 * the grid, a failed upload shows an error, and a successful upload shows a confirmation and then
 * closes the photo grid, the album list and this mediator. When removed it clears the temporary
 * photos in AFFacebookData, so the next grid starts empty until its refresh loads them.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.facebook.AFFacebookData;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

import java.util.ArrayList;

public class FacebookAlbumPhotoViewer extends Mediator {

    public static final String NAME = "facebook_album_photo";

    FacebookAlbumPhotoFragment _fragment;

    public FacebookAlbumPhotoViewer(FacebookAlbumPhotoFragment f) {
        super(FacebookAlbumPhotoViewer.NAME, null);
        _fragment = f;
    }

    @Override
    public void handleNotification(INotification notification) {
        if(notification.getName().equals("fb_album_photos_changed")) {
            _fragment.notifyDataChanged();
        }
        else if(notification.getName().equals("update_photo_ok")) {
            _fragment.notifyUploadOkay();
            // The closing is deferred by runDelay with 500 so the confirmation alert appears
            // before both screens are cancelled with animation.
            MainThread.runDelay(new Runnable() {
                @Override
                public void run() {
                    FacebookAlbumPhotoFragment.cancel(true);
                    FacebookAlbumFragment.cancel(true);
                    AFFacade.get().removeMediator(FacebookAlbumPhotoViewer.NAME);
                }
            }, 500);
        }
        else if(notification.getName().equals("update_photo_failed")) {
            _fragment.notifyUpdateFailed();
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // These three names are the only ones the handler reacts to; a name left out here would
        // never reach it.
        ArrayList<String> list = new ArrayList<String>();
        list.add("fb_album_photos_changed");
        list.add("update_photo_ok");
        list.add("update_photo_failed");
        return list.toArray(new String[] {});
    }

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": register");
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": remove");

        AFFacebookData proxyFacebook = AFFacade.getFacebookData();
        proxyFacebook.removeAllTempPhotos();
    }
}
