/*
 * Mediator that relays the two delete-account result notifications to the fragment it was built
 * with. It registers under the fixed NAME, which the fragment also uses to remove it and to tag
 * its fragment-helper entry.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AccountMgrViewer extends Mediator {

    public static final String NAME = "AccountMgrViewer";

    private AccountMgrFragment _fragment;

    public AccountMgrViewer(AccountMgrFragment fragment) {
        super(NAME, null);

        _fragment = fragment;
    }

    @Override
    public void handleNotification(INotification notification) {
        // Any name other than the two listed interests falls through and is ignored.
        switch (notification.getName()) {
            case "DELETE_ACCOUNT_UI_OKAY":
                _fragment.notifyDeleteAccountOkay();
                break;
            case "DELETE_ACCOUNT_UI_FAILED":
                _fragment.notifyDeleteAccountFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // Only these two names are routed to handleNotification.
        return new String[] {
                "DELETE_ACCOUNT_UI_OKAY", "DELETE_ACCOUNT_UI_FAILED"
        };
    }

    //
    // Override Methods
    //

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": " + "register");
    }

    @Override
    public void onRemove() {
        LogUtils.w(NAME + ": " + "remove");
    }

}
