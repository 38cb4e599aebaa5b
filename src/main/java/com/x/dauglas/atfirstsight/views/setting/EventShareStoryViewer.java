/*
 * Mediator paired with EventShareStoryFragment: it adds no notification interests and has an empty
 * handler, so apart from logging when it is registered and removed it only occupies the NAME slot
 * that the fragment registers on resume and removes when its view is destroyed.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class EventShareStoryViewer extends Mediator {

    public static final String NAME = "EventShareStoryViewer";

    private EventShareStoryFragment _fragment;

    public EventShareStoryViewer(EventShareStoryFragment fragment) {
        super(EventShareStoryViewer.NAME, null);
        _fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {
    }

    @Override
    public String[] listNotificationInterests() {
        return super.listNotificationInterests();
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
