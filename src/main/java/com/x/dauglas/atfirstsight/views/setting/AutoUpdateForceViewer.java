/*
 * Mediator with no notification interests: registering it under NAME only marks that the
 * forced-update screen is showing. The fragment calls register() on resume and remove() when its
 * view is destroyed, and isVisible() asks the facade whether that name is registered.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AutoUpdateForceViewer extends Mediator {

    public static final String NAME = "AutoUpdateForceViewer";

    /*
        Internal Variables
     */

    private AutoUpdateForceFragment _fragment;

    /*
        Constructor
     */

    public AutoUpdateForceViewer(AutoUpdateForceFragment fragment) {
        super(NAME, null);

        _fragment = fragment;
    }

    /*
        Real Controllers
     */

    public static boolean isVisible() {
        // True from the fragment's onResume until its onDestroyView, because those are where
        // register() and remove() are called.
        return AFFacade.get().hasMediator(NAME);
    }

    public static void register(AutoUpdateForceFragment fragment) {
        AFFacade.get().registerMediator(new AutoUpdateForceViewer(fragment));
    }

    public static void remove() {
        AFFacade.get().removeMediator(NAME);
    }

    /*
        Override
     */

    // Message

    @Override
    public String[] listNotificationInterests() {
        return new String[] {};
    }

    @Override
    public void handleNotification(INotification notification) {
    }

    // Puremvc
    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": " + "register");
    }

    @Override
    public void onRemove() {
        LogUtils.w(NAME + ": " + "remove");
    }
}
