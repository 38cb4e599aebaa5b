/*
 * Mediator paired with SeekNotFoundFragment. Its only notification interest is
 * "setting_runnable_reset", on which it makes the fragment's share button clickable again.
 * Registration and removal only log the mediator name.
 */
package com.x.dauglas.atfirstsight.views.fragments;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class SeekNotFoundViewer extends Mediator {

    public static final String NAME = "SeekNotFoundViewer";
    private SeekNotFoundFragment _fragment;

    public SeekNotFoundViewer(SeekNotFoundFragment f) {
        // No view component is given to the base class; the fragment is held in its own field
        // instead.
        super(NAME, null);
        _fragment = f;
    }

    @Override
    public void handleNotification(INotification notification) {
        if (notification.getName().equals("setting_runnable_reset")) {
            _fragment.setClickable(true);
        }
    }
    @Override
    public String[] listNotificationInterests() {
        return new String[] {
                "setting_runnable_reset",
        };
    }
    @Override
    public void onRegister() {
        LogUtils.d(getMediatorName() + ": register");
    }

    @Override
    public void onRemove() {
        LogUtils.w(getMediatorName() + ": remove");
    }
}
