/*
 * Mediator for the in-call footer. Both of its notifications, "SESSION_SEEK_UI_RUNNING2" and
 * "RTC_UI_DEFAULT_RUNNING", carry a Long elapsed time that it passes to
 * VideoFooterFragment.notifyTimeChanged. Registering the mediator starts the footer's auto-hide
 * timer.
 */
package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class VideoFooterViewer extends Mediator {
    public static final String NAME = "VideoFooterViewer";
    private VideoFooterFragment _fragment;
    public VideoFooterViewer(VideoFooterFragment fragment){
        super(NAME,null);
        this._fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {
        String action = notification.getName();
        switch (action){
            // The two names fall through to one shared handler.
            case "SESSION_SEEK_UI_RUNNING2":
            case "RTC_UI_DEFAULT_RUNNING" : {
                // The Long is unboxed when passed to notifyTimeChanged(long), so a null body
                // throws NullPointerException.
                Long time = (Long) notification.getBody();
                _fragment.notifyTimeChanged(time);
                break;
            }
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "SESSION_SEEK_UI_RUNNING2",
                "RTC_UI_DEFAULT_RUNNING"
        };
    }

    @Override
    public void onRegister() {
        // The fragment registers this viewer in onResume, so each time the footer appears its
        // five-second countdown starts without any tap.
        _fragment.startTimer();
        LogUtils.d(NAME + ": register");
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": remove");
    }
}
