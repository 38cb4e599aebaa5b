/*
 * Mediator that lets the album fragment it was built with refresh itself: it subscribes only to
 * "fb_album_data_change" and, on that notification, calls the fragment's notifyDataChanged.
 * Registering and removing it only write a debug log line.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class FacebookAlbumViewer extends Mediator {

    public static final String NAME = "FacebookAlbumViewer";

    private FacebookAlbumFragment _fragment;

    public FacebookAlbumViewer(FacebookAlbumFragment f) {
        super(NAME, null);
        _fragment = f;
    }

    @Override
    public void onRegister() {
        LogUtils.d("FacebookAlbumViewer: register");
    }

    @Override
    public void onRemove() {
        LogUtils.d("FacebookAlbumViewer: remove");
    }

    @Override
    public void handleNotification(INotification notification) {
        String name = notification.getName();
        // Other names are ignored, and the facade delivers only the names listed in
        // listNotificationInterests.
        if (name.equals("fb_album_data_change")) {
            _fragment.notifyDataChanged();
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] {"fb_album_data_change"};
    }
}
