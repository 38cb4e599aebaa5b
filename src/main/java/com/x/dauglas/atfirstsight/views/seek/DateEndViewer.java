package com.x.dauglas.atfirstsight.views.seek;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * Registered while the date-end actions are resumed; the buttons act on their own.
 */
public class DateEndViewer extends Mediator {

    public static final String NAME = "DateEndViewer";

    private DateEndFragment _fragment;

    public DateEndViewer(DateEndFragment fragment) {
        super(NAME, null);
        _fragment = fragment;
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handleNotification(INotification notification) {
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
