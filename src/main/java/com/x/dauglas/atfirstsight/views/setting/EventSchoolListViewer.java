/*
 * Passes registration results to EventSchoolListFragment. The fragment's onResume registers it
 * under NAME, and it hands the Boolean body of each EVENT_AUTOMATCH_REGISTER to refresh. Other
 * names are ignored.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class EventSchoolListViewer extends Mediator {

    public static final String NAME = "EventSchoolListViewer";

    private EventSchoolListFragment _fragment;

    public EventSchoolListViewer(EventSchoolListFragment fragment) {

        super(EventSchoolListViewer.NAME, null);
        _fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {

        switch (notification.getName()) {

            case "EVENT_AUTOMATCH_REGISTER":
                // The body must be a non-null Boolean, because both the cast and the unboxing into
                // refresh's boolean parameter depend on it.
                _fragment.refresh((Boolean) notification.getBody());
                break;

            default:
                break;
        }
    }

    @Override
    public String[] listNotificationInterests() {

        return new String[]{"EVENT_AUTOMATCH_REGISTER"};
    }

    @Override
    public void onRegister() {
        // Only logs; unlike EventAutoMatchViewer, neither this nor onRemove calls the superclass
        // method.
        LogUtils.d("EventSchoolListViewer: register");
    }

    @Override
    public void onRemove() {
        LogUtils.d("EventSchoolListViewer: remove");
    }
}
