/*
 * Connects the login screen to PureMVC notifications: it listens for login errors and account
 * kicks and forwards each to its LoginFragment. Its registration under NAME also serves as the
 * readiness signal that waitForVisible polls for. Its removal closes the fragment's progress
 * dialog.
 */
package com.x.dauglas.atfirstsight.views.logins;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class LoginView extends Mediator {
    // -------------------------------------------------------------------------------------------------------
    // member variables
    // -------------------------------------------------------------------------------------------------------
    public static final String NAME = "LoginView";
    private LoginFragment _fragment;

    // -------------------------------------------------------------------------------------------------------
    // constructor
    // -------------------------------------------------------------------------------------------------------
    public LoginView(LoginFragment fragment) {super(NAME, null); _fragment = fragment;}

    // -------------------------------------------------------------------------------------------------------
    // public static methods
    // -------------------------------------------------------------------------------------------------------
    public static void waitForVisible() {while(!AFFacade.get().hasMediator(NAME)) {MainThread.sleep(500L);}}

    // -------------------------------------------------------------------------------------------------------
    // mediator lifecycle
    // -------------------------------------------------------------------------------------------------------
    @Override public String[] listNotificationInterests() {return new String[]{"LOGIN_UI_ERROR", "ACCOUNT_KICK_UI_OKAY"};}
    @Override public void handleNotification(INotification notification) {
        switch (notification.getName()) {
            case "ACCOUNT_KICK_UI_OKAY": {_fragment.notifyAccountKicked();}
            break;
            // The body must be an Integer error code. It is unboxed for notifyLoginError(int), so
            // a null body throws a NullPointerException.
            case "LOGIN_UI_ERROR": {Integer type = (Integer)notification.getBody(); _fragment.notifyLoginError(type);}
            break;
        }
    }
    @Override public void onRegister() {LogUtils.d(NAME + ": register");}
    /**
     * Removal happens in LoginFragment.onDestroy, so leaving the screen cancels the spinner and
     * disables the login button.
     */
    @Override public void onRemove() {LogUtils.w(NAME + ": remove"); _fragment.notifyProgressClose();}
}
