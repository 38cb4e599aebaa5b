/*
 * PureMVC mediator that ties HomeFragment to facade notifications. HomeFragment.onResume registers
 * it through register, and onDestroyView removes it through remove; both use the single name NAME.
 * The facade delivers only the names returned by listNotificationInterests, and handleNotification
 * maps each of them to one fragment method. waitForVisible lets other code block until the
 * mediator is registered.
 */
package com.x.dauglas.atfirstsight.views.fragments;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class HomeViewer extends Mediator {
    public static final String NAME = "HomeViewer";
    /**
     * Fixed at construction, so each registered viewer forwards only to the fragment that
     * registered it.
     */
    private HomeFragment _fragment;
    public HomeViewer(HomeFragment fragment) {
        super(NAME, null);
        _fragment = fragment;
    }

    public static void waitForVisible() {
        // Polls every 500 ms, with no timeout, until a mediator named NAME is registered, which
        // happens when HomeFragment.onResume runs.
        while (!AFFacade.get().hasMediator(NAME)) {
            MainThread.sleep(500L);
        }
    }

    public static void register(HomeFragment fragment) {
        AFFacade.get().registerMediator(new HomeViewer(fragment));
    }

    public static void remove() {
        AFFacade.get().removeMediator(NAME);
    }

    @Override
    public void handleNotification(INotification notification) {
        // Names are compared by exact string, so a name listed in listNotificationInterests that
        // has no branch here would be delivered and then ignored.
        if (notification.getName().equals("uisetincancel")) {
            _fragment.notifySettingInputCancel();
        } else if (notification.getName().equals("uisetindone")) {
            _fragment.notifySettingInputDone();
        } else if (notification.getName().equals("fb_album_oped")) {
            _fragment.notifySettingFacebookAlbumCompleted();
        } else if (notification.getName().equals("fb_album_op_no")) {
            _fragment.notifySettingFacebookAlbumFailure();
        } else if (notification.getName().equals("fb_album_empty")) {
            _fragment.notifySettingFacebookEmpty();
        } else if (notification.getName().equals("update_profire_ok")) {
            _fragment.notifyProfileChanged();
        } else if (notification.getName().equals("update_profire_failed")) {
            _fragment.notifyProfileFailed();
        } else if (notification.getName().equals("RTC_UI_SMART_JUMPTO_SEND_MESSAGE")) {
            _fragment.notifyRejectedThanSendMessage();
        } else if (notification.getName().equals("LOGOUT_UI_START")) {
            _fragment.notifyLogoutStart();
        } else if (notification.getName().equals("LOGOUT_UI_END")) {
            // Logout end and account deletion (DELETE_ACCOUNT_UI_OKAY below) both lead to
            // notifyLogoutEnd, which empties the home pages.
            _fragment.notifyLogoutEnd();
        } else if (notification.getName().equals("LOGOUT_UI_FAILED")) {
            _fragment.notifyLogoutFailed();
        } else if (notification.getName().equals("RTC_UI_RECV_ACCEPT2")) {
            _fragment.notifyAcceptedAsyncSeek();
        } else if (notification.getName().equals("CHAT_UI_OPEN")) {
            _fragment.openSession();
        } else if (notification.getName().equals("WAIT_STOP_UI_OKAY")) {
            _fragment.notifyWaitStop();
        } else if (notification.getName().equals("WAIT_UI_OKAY")) {
            _fragment.notifyWaitStart();
        } else if (notification.getName().equals("DELETE_ACCOUNT_UI_OKAY")) {
            _fragment.notifyLogoutEnd();
        } else if (notification.getName().equals("HOME_SET_CURRENT_ITEM")) {
            _fragment.setCurrentItem();
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // Any name missing from this array is never delivered to handleNotification, even if a
        // branch there handles it.
        return new String[] {"WAIT_UI_OKAY",
                "WAIT_STOP_UI_OKAY",
                "RTC_UI_SMART_JUMPTO_SEND_MESSAGE",
                "uisetincancel",
                "uisetindone",
                "fb_album_oped",
                "fb_album_op_no",
                "fb_album_empty",
                "update_profire_ok",
                "update_profire_failed",
                "CHAT_UI_OPEN",
                "LOGOUT_UI_START",
                "LOGOUT_UI_END",
                "LOGOUT_UI_FAILED",
                "RTC_UI_RECV_ACCEPT2",
                "DELETE_ACCOUNT_UI_OKAY",
                "HOME_SET_CURRENT_ITEM"};
    }

    @Override
    public void onRegister() {
        LogUtils.d("HomeViewer: register");
    }

    @Override
    public void onRemove() {
        LogUtils.w("HomeViewer: remove");
    }
}
