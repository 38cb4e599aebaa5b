/*
 * Links EventAutoMatchFragment to the notification bus. The fragment's onResume registers it under
 * NAME, and it passes the Boolean body of each EVENT_AUTOMATCH_UPDATE to refresh, with true
 * meaning success. Other names are ignored.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class EventAutoMatchViewer extends Mediator {

    public static final String NAME = "EventAutoMatchViewer";

    private EventAutoMatchFragment _fragment;

    public EventAutoMatchViewer(EventAutoMatchFragment fragment) {

        // The view component is null; the fragment is kept in _fragment instead.
        super(EventAutoMatchViewer.NAME, null);
        _fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {

        switch (notification.getName()) {

            case "EVENT_AUTOMATCH_UPDATE":
                // The body must be a non-null Boolean, because both the cast and the unboxing into
                // refresh's boolean parameter depend on it.
                _fragment.refresh((Boolean)notification.getBody());
                break;

            default:
                break;
        }
    }

    @Override
    public String[] listNotificationInterests() {

        return new String[]{"EVENT_AUTOMATCH_UPDATE"};
    }

    @Override
    public void onRegister() {

        super.onRegister();

        LogUtils.d("EventAutoMatchViewer: register");
    }

    @Override
    public void onRemove() {

        super.onRemove();

        LogUtils.w("EventAutoMatchViewer: remove");
    }
}
