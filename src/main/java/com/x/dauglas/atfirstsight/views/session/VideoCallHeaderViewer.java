/*
 * A mediator with no notification interests and an empty handler. Its registration under NAME is
 * what VideoCallHeaderFragment.show and cancel check to tell whether the header is displayed.
 * Registering and removing it only log warnings.
 */
package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class VideoCallHeaderViewer extends Mediator {
    public static final String NAME = "VideoCallHeaderViewer";

    private VideoCallHeaderFragment _fragment;
    public VideoCallHeaderViewer(VideoCallHeaderFragment fragment){
        super(NAME,null);
        this._fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {
    }

    @Override
    public String[] listNotificationInterests() {
        // Because the array is empty, PureMVC never routes a notification to handleNotification.
        return new String[0];
    }

    @Override
    public void onRegister() {
        LogUtils.w(NAME + ": register");
    }

    @Override
    public void onRemove() {
        LogUtils.w(NAME + ": remove");
    }
}
