/*
 * Bridges notifications to AudioFooterFragment. It listens for two timer notifications and passes
 * each one's elapsed-time body to the fragment's notifyTimeChanged, which refreshes the hang-up
 * label.
 */
package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AudioFooterViewer extends Mediator {

    /**
     * This is the key the fragment passes to removeMediator, so it must match the name given to
     * super.
     */
    public static final String NAME = "AudioFooterViewer";

    private AudioFooterFragment _fragment;

    public AudioFooterViewer(AudioFooterFragment fragment) {
        super(NAME, null);
        _fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {
        switch (notification.getName()) {
            case "RTC_UI_DEFAULT_RUNNING":
            case "SESSION_SEEK_UI_RUNNING2": {
                // The body is cast to Long and unboxed into notifyTimeChanged(long), so a null
                // body would throw here.
                Long time = (Long)notification.getBody();
                _fragment.notifyTimeChanged(time);
                break;
            }
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // Only the names listed here are routed to handleNotification.
        return new String[]{
                "SESSION_SEEK_UI_RUNNING2",
                "RTC_UI_DEFAULT_RUNNING",
        };
    }

    @Override
    public void onRegister() {
        LogUtils.d("AudioFooterViewer: register");
    }

    @Override
    public void onRemove() {
        LogUtils.d("AudioFooterViewer: remove");
    }
}
