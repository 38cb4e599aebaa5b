/*
 * Mediator paired with KeyboardExFragment under a fixed name, which the fragment uses to register
 * and remove it. It adds no notification interests or handling beyond the base class and only logs
 * on registration and removal.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.support.v4.view.ViewPager;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class KeyboardExViewer extends Mediator {

    public final static String NAME = "KeyboardExViewer";

    private KeyboardExFragment _fragment;

    public KeyboardExViewer(KeyboardExFragment fragment) {
        super(NAME, null);
        _fragment = fragment;
    }

    /**
     * Goes to the fragment's static setter, so the pager applies to every instance and is ignored
     * once one is already set.
     */
    public void setParentPager(ViewPager pager) {
        _fragment.setParentPager(pager);
    }

    @Override
    public void onRegister() {
        LogUtils.d("KeyboardExViewer:register");
    }

    @Override
    public void onRemove() {
        LogUtils.d("KeyboardExViewer:remove");
    }

    @Override
    public void handleNotification(INotification notification) {
        super.handleNotification(notification);
    }

    @Override
    public String[] listNotificationInterests() {
        return super.listNotificationInterests();
    }
}
