/*
 * PureMVC mediator that listens only for album_ui_more and forwards it to
 * LocalAlbumFragment.notifyAlbumMore, reloading the album grid. LocalAlbumFragment registers it in
 * onResume and removes it by NAME in onDestroyView.
 */
package com.x.dauglas.atfirstsight.views.fragments;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class LocalAlbumViewer extends Mediator {
    public static final String NAME = "LocalAlbumViewer";
    private LocalAlbumFragment _fragment;

    public LocalAlbumViewer(LocalAlbumFragment fragment) {
        super(NAME, null);
        _fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {
        switch (notification.getName()) {
            // The missing break only falls through into default, which breaks at once.
            case "album_ui_more":
                _fragment.notifyAlbumMore();
            default:
                break;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"album_ui_more"};
    }

    @Override
    public void onRegister() {
        LogUtils.d("LocalAlbumViewer: register");
    }

    @Override
    public void onRemove() {
        LogUtils.w("LocalAlbumViewer: remove");
    }
}
