package com.x.dauglas.atfirstsight.views.seek;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * Registered while the date-end actions are resumed; the buttons act on their own.
 */
public class DateEndViewer extends Mediator {

    public static final String NAME = "DateEndViewer";

    public DateEndViewer(DateEndFragment fragment) {
        super(NAME, fragment);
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
