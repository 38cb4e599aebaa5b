/*
 * A PureMVC mediator that forwards facade notifications to one SettingFragment.
 * listNotificationInterests names nine notifications, and handleNotification maps each of them to
 * a fragment method: refresh, photo reload, birthday text, the progress states of the
 * photo-permission flow, bio listener setup or removal, and keyboard hiding. The fragment
 * registers it in onResume and removes it by NAME in onDestroyView.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class SettingViewer extends Mediator
{
    private static final String TAG = "SettingViewer";
    public static final String NAME = TAG;

    /**
     * Set by the constructor and cleared in onRemove, so it refers to the fragment only while the
     * mediator is registered.
     */
    private SettingFragment _fragment = null;

    public SettingViewer(SettingFragment f)
    {
        super(NAME, null);
        _fragment = f;
    }

    /**
     * Registers a new mediator for the given fragment in the same way SettingFragment.onResume
     * does.
     */
    public static void register(SettingFragment f)
    {
        AFFacade.get().registerMediator(new SettingViewer(f));
    }

    public static void remove()
    {
        AFFacade.get().removeMediator(NAME);
    }

    @Override
    public String[] listNotificationInterests()
    {
        return new String[] {
            "update_photo_ok",
            "FetchBirthdayPermissionUI_Okay",
            "FetchPhotoPermissionUI_Strat",
            "FetchPhotoPermissionUI_Okay",
            "FetchPhotoPermissionUI_Fail",
            "Setting_Ui_Refresh",
            "Setting_Ui_Register",
            "Setting_Ui_Clear",
            "SETTING_UI_HIDE_KEYBOARD",
        };
    }

    @Override
    public void handleNotification(INotification noti)
    {
        String name = noti.getName();
        // Only the names returned by listNotificationInterests are delivered here; there is no
        // default case, so any other name would be ignored.
        switch (name)
        {
            case "FetchBirthdayPermissionUI_Okay":
                _fragment.notifyBirthdayChanged(); break;
            case "FetchPhotoPermissionUI_Strat":
                _fragment.notifyPermissionStart(); break;
            case "FetchPhotoPermissionUI_Okay":
                _fragment.notifyPermissionOkay(); break;
            case "FetchPhotoPermissionUI_Fail":
                _fragment.notifyPermissionFail(); break;
            case "Setting_Ui_Refresh":
                _fragment.notifyRefresh(); break;
            case "Setting_Ui_Register":
                _fragment.registerInputListener(); break;
            case "update_photo_ok":
                _fragment.notifyPhotoChanged(); break;
            case "Setting_Ui_Clear":
                _fragment.removeInputListener(); break;
            case "SETTING_UI_HIDE_KEYBOARD":
                _fragment.notifyInputCancel(); break;
        }
    }

    /** Called when registering with the Facade.  */
    @Override
    public void onRegister()
    {
        LogUtils.d(TAG + ": register");
    }

    /** Called when removing from the Facade. */
    @Override
    public void onRemove()
    {
        LogUtils.w(TAG + ": remove");
        // Drops the fragment reference so the removed mediator no longer holds it.
        _fragment = null;
    }

}
