/*
 * Connects the seek footer fragment to the facade: it receives four notifications, admire success
 * or failure and skip success or failure, and calls the matching notify method on the fragment.
 * SeekFooterFragment registers an instance in onResume and removes it by NAME in onDestroyView,
 * and its cancel() uses the same name to find the fragment.
 */
package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class SeekFooterViewer extends Mediator {
    public static final String NAME = "SeekFooterViewer";

    /**
     * The fragment all four notifications are forwarded to; it is held here because the
     * constructor passes null as the view component.
     */
    private SeekFooterFragment _fragment;
    public SeekFooterViewer(SeekFooterFragment f) {
        super(NAME, null);
        _fragment = f;
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] {
                "SEEK_UI_ADMIRE_OKAY",
                "SEEK_UI_ADMIRE_FAILURE",
                "SEEK_SKIP_UI_OKAY",
                "SEEK_SKIP_UI_FAILED",
        };
    }

    @Override
    public void handleNotification(INotification notification) {
        if (notification.getName().equals("SEEK_UI_ADMIRE_OKAY")) {
            _fragment.notifyAdmireOkay();
        } else if (notification.getName().equals("SEEK_UI_ADMIRE_FAILURE")) {
            _fragment.notifyAdmireFailure();
        } else if (notification.getName().equals("SEEK_SKIP_UI_OKAY")) {
            _fragment.notifyPassOkay();
        } else if (notification.getName().equals("SEEK_SKIP_UI_FAILED")) {
            _fragment.notifyPassFailed();
        }
    }

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": register");
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": remove");
    }
}
