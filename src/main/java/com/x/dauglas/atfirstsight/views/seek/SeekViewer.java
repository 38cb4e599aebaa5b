/*
 * Mediator that turns the seek-related, sync, event, permission, friend and ended-screen
 * notifications into calls on the SeekFragment it was built with. Each notification name listed in
 * listNotificationInterests is matched by the switch in handleNotification, several names sharing
 * one handler. The static helpers ask the facade whether a mediator under NAME is registered,
 * letting other code wait for, or test, the seek view's presence.
 */
package com.x.dauglas.atfirstsight.views.seek;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class SeekViewer extends Mediator {

    /**
     * hasMediator is checked against this value, so the helpers below test registration under
     * "SeekView", not whether anything is drawn.
     */
    public static final String NAME = "SeekView";

    private SeekFragment _fragment;

    public SeekViewer(SeekFragment fragment) {
        super(NAME, null);
        _fragment = fragment;
    }

    /**
     * Blocks the calling thread, polling every 500 ms with no limit, and returns only once the
     * mediator is registered.
     */
    public static void waitForVisible() {
        while ( !AFFacade.get().hasMediator(NAME) ) {
            MainThread.sleep(500);
        }
    }

    /**
     * The elapsed time is checked only after each 500 ms sleep, so the wait can run past the
     * limit: with time 1200 and no registration it returns after about 1500 ms. It returns
     * nothing, so callers must call isVisible to learn whether the wait succeeded.
     */
    public static void waitForVisible(long time) {
        long start = System.currentTimeMillis();
        while ( !AFFacade.get().hasMediator(NAME) ) {
            MainThread.sleep(500);

            long elapse = System.currentTimeMillis() - start;
            if (elapse > time) {
                return;
            }
        }
    }

    public static boolean isVisible() {
        if (AFFacade.get().hasMediator(NAME)) {
            return true;
        }
        return false;
    }

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": register");
    }

    @Override
    public void onRemove() {
        // Removal is logged at warning level while registration is logged at debug level.
        LogUtils.w(NAME + ": remove");
    }

    @Override
    public String[] listNotificationInterests() {
        // Each name here has a matching case below; a name added here without a case is received
        // and then ignored by the switch.
        return new String[]{
                "SeekUiStart",
                "SeekUiStartOkay",
                "SeekUiStartFailed",
                "SEEK_UI_BEGIN",
                "2007",
                "SEEK_UI_NOT_FOUND",
                "SEEK_UI_ASYNC_BEGIN",
                "SEEK_UI_STOPPING",
                "SEEK_UI_STOPPED",
                "SEEK_UI_RESUME",
                "SeekUiInit",

                "SYNC_UI_BEGIN",
                "SYNC_UI_END",

                "EVENT_LIST_UI_SHOW",
                "AutoUpdater_UI_Show",

                "EVENT_AUTOMATCH_UI_SHOW",
                "EVENT_AUTOMATCH_UI_SHOW_NO_ANIM",

                "FetchBirthdayPermissionUI_Strat",
                "FetchBirthdayPermissionUI_Okay",
                "FetchBirthdayPermissionUI_Fail",

                "FRIEND_LOAD_UI_OKAY",
                "msg_dplayadd",

                "RTC_UI_ENDED_HOME",
                "RTC_UI_ENDED_WAIT",

                "home_resume_waiting",
                "home_resume_seeking",

                "FRIEND_UI_ADDED",
        };
    }

    @Override
    public void handleNotification(INotification notification) {
        switch (notification.getName()) {

            case "SYNC_UI_BEGIN":
                _fragment.notifySyncBegin();
                break;

            case "SYNC_UI_END":
                _fragment.notifySyncEnd();
                break;

            // All three event notifications and AutoUpdater_UI_Show end up in the same
            // notifyEventChanged call.
            case "EVENT_LIST_UI_SHOW":
            case "EVENT_AUTOMATCH_UI_SHOW":
            case "EVENT_AUTOMATCH_UI_SHOW_NO_ANIM":
                _fragment.notifyEventChanged();
                break;
            case "SeekUiInit":
                _fragment.notifySeekInitial();
                break;

            case "AutoUpdater_UI_Show":
                _fragment.notifyEventChanged();
                break;

            case "FetchBirthdayPermissionUI_Strat":
                _fragment.notifyFetchPermissionStart();
                break;

            case "FetchBirthdayPermissionUI_Okay":
                _fragment.notifyFetchPermissionOkay();
                break;

            case "FetchBirthdayPermissionUI_Fail":
                _fragment.notifyFetchPermissionFail();
                break;

            case "SeekUiStart":
                _fragment.notifySeekStart();
                break;

            // SeekUiStartOkay and SEEK_UI_RESUME both only reset the seek button.
            case "SeekUiStartOkay":
                _fragment.resetSeekButton();
                break;

            case "SeekUiStartFailed":
                _fragment.notifySeekStartFailed();
                break;

            case "SEEK_UI_BEGIN":
                _fragment.notifySeekBegin();
                break;

            case "2007":
            {
                // The body is cast to Integer, so a sender must attach an Integer or null; any
                // other body type throws ClassCastException here.
                Integer code = (Integer) notification.getBody();
                _fragment.notifySeekFailure(code);
            }   break;

            case "SEEK_UI_NOT_FOUND":
                // The fragment's seek state is ended first, then SEEKNOTFOUND_UI_SHOW is sent for
                // another view to pick up.
                _fragment.notifySeekEnded();
                AFFacade.get().sendUINotification("SEEKNOTFOUND_UI_SHOW");
                break;

            case "SEEK_UI_ASYNC_BEGIN":
                _fragment.notifySeekAsyncBegin();
                break;

            case "SEEK_UI_STOPPING":
                _fragment.notifySeekStopping();
                break;

            case "SEEK_UI_STOPPED":
                _fragment.notifySeekStop();
                break;

            case "SEEK_UI_RESUME":
                _fragment.resetSeekButton();
                break;

            case "FRIEND_LOAD_UI_OKAY":
                _fragment.displayBadge();
                break;

            case "msg_dplayadd":
                _fragment.notifyNotificationChanged();
                break;

            // Sent 500 ms after the home button of DateEndFragment closes the seek-ended screen.
            case "RTC_UI_ENDED_HOME":
                _fragment.notifyUIReset();
                break;

            case "RTC_UI_ENDED_WAIT":
            // Both names lead to the same waiting views.
            case "home_resume_waiting":
                _fragment.notifyWaitingViews();
                break;

            case "home_resume_seeking":
                _fragment.notifyResumeSeekingUI();
                break;

            // Refreshes the badge, as FRIEND_LOAD_UI_OKAY does.
            case "FRIEND_UI_ADDED":
                _fragment.displayBadge();
                break;
        }
    }

}
