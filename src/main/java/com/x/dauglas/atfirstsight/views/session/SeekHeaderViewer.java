/*
 * A PureMVC mediator that forwards three notifications to the SeekHeaderFragment it wraps. A
 * "SESSION_SEEK_UI_RUNNING1" notification passes its Long body to notifyTimeChanged. "reportmdss"
 * and "reportmdfe" carry no body and call notifyReportSuccess and notifyReportFailed. Registering
 * and removing the mediator only writes debug log lines.
 */
package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class SeekHeaderViewer extends Mediator {
    public static final String NAME = "SeekHeaderViewer";

    private SeekHeaderFragment _fragment;
    public SeekHeaderViewer(SeekHeaderFragment fragment){
        super(NAME,null);
        this._fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {
        String action = notification.getName();
        // Only names returned by listNotificationInterests reach this switch, and any other name
        // falls through without effect.
        switch (action) {
            case "SESSION_SEEK_UI_RUNNING1":{
                // The body is cast to Long, so a sender must attach a Long, or null; any other
                // type throws ClassCastException here.
                Long time = (Long) notification.getBody();
                _fragment.notifyTimeChanged(time);
                break;
            }
            case "reportmdss":
                _fragment.notifyReportSuccess();
                break;
            case "reportmdfe":
                 _fragment.notifyReportFailed();
                break;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // PureMVC reads this list at registration to route notifications, so each name here must
        // match a case label above.
        return new String[]{
                "SESSION_SEEK_UI_RUNNING1",
                "reportmdss",
                "reportmdfe"
        };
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
