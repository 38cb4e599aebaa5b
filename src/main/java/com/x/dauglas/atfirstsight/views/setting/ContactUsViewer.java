/*
 * Mediator that turns the feedback_over notification into processDialogSwitch(false) on its
 * fragment, which closes the spinner and the screen. When the fragment's view is destroyed and
 * this mediator is removed, it sends setting_runnable_reset through sendAsyncNotification.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class ContactUsViewer extends Mediator {

    public static final String NAME = "ContactUsViewer";

    private ContactUsFragment _fragment;

    public ContactUsViewer(ContactUsFragment fragment) {
        super(NAME, null);

        _fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {
        LogUtils.d(NAME + ": handle " + notification.getName());

        // Any other name is only logged above and otherwise ignored.
        switch (notification.getName()) {
            case "feedback_over":
                _fragment.processDialogSwitch(false);
                break;
            default:break;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] {"feedback_over"};
    }

    //
    // Override Methods
    //

    @Override
    public void onRegister() {
        super.onRegister();

        LogUtils.d(NAME + ": " + "register");
    }

    @Override
    public void onRemove() {
        LogUtils.w(NAME + ": " + "remove");

        AFFacade.get().sendAsyncNotification("setting_runnable_reset");
    }
}
