/*
 * Reads the auto-match deep link on a background thread and decides whether to open the auto-match
 * UI. onRegister starts run(). Without an intent, run() only re-checks the persisted deep-link
 * flag. With one, it polls Branch sessions until a parameter map containing "+clicked_branch_link"
 * arrives. A clicked link stores the school (unless the user is already registered) and sets the
 * flag in EventData, then checkDeepLink shows the UI once the user is logged in and the seek view
 * is visible. Every path through run() removes the mediator at its end.
 */
package com.x.dauglas.atfirstsight.main.models.event;

import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.views.seek.SeekViewer;
import com.x.dauglas.quickframework.utils.MainThread;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class EventDeepLinkParser extends Mediator implements Runnable {

    public static final String NAME = "EventDeepLinkParser";

    private JSONObject _json;
    /**
     * Volatile because the Branch callback sets it while the polling loop in run() reads it,
     * possibly from another thread.
     */
    private volatile boolean _linkFetchSuccess;
    private Intent _intent;
    private boolean _pause;
    public synchronized boolean isPause() {
        return _pause;
    }

    public void setPause(boolean pause) {
        this._pause = pause;
    }

    public EventDeepLinkParser(Intent intent)
    {
        super(NAME, null);
        _intent = intent;
    }

    public static void register(Intent intent)
    {
        AFFacade.get().registerMediator(new EventDeepLinkParser(intent));
    }

    public static void remove()
    {
        AFFacade.get().removeMediator(NAME);

    }

    @Override
    public void handleNotification(INotification notification)
    {
        super.handleNotification(notification);
    }

    @Override
    public String[] listNotificationInterests()
    {
        return super.listNotificationInterests();
    }

    @Override
    public void onRegister()
    {
        LogUtils.d(NAME + ": register");
        new Thread(this).start();
    }

    @Override
    public void onRemove()
    {
        LogUtils.w(NAME + ": remove");

    }

    @Override
    public void run() {

        if (_intent == null) {
            checkDeepLink();
            remove();
        }
        else {
            _linkFetchSuccess = false;
            // Each pass starts a session for the intent's URI, waits one second for the callback,
            // then resets the session before trying again; the loop ends only when the callback
            // accepts the parameters.
            while (!_linkFetchSuccess) {
                Branch branch = Branch.getInstance();
                branch.initSession(new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error) {
                        LogUtils.d(NAME + ": deep link =" + referringParams);
                        if (checkLinkValid(referringParams)) {
                            _json = referringParams;
                            _linkFetchSuccess = true;
                        }
                    }
                }, _intent.getData(), AFFacade.getActivity());
                MainThread.sleep(1000);
                branch.resetUserSession();
            }

            LogUtils.i(NAME + ": " + _json);
            try {
                // Parameters arrived but the link was not clicked; the flag may still be set from
                // an earlier link, so it is checked anyway.
                if (!_json.getBoolean("+clicked_branch_link")) {
                    remove();
                    checkDeepLink();
                    return;
                }
      /*
       * Handle the event
       */
                EventData eventData = AFFacade.getEventData();
                String schoolName = _json.getString("school");
                // An already registered user keeps the stored school; the clicked flag is set
                // either way.
                if (!eventData.isRegister()) {
                    eventData.setSchoolName(schoolName);
                }
                eventData.setDeepLinkClicked(true);
                checkDeepLink();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            remove();
        }
    }

    /**
     * Accepts any non-null map that carries the key, whatever its value; run() tests the value
     * itself after the loop.
     */
    private boolean checkLinkValid(JSONObject params)
    {
        if ((params != null) &&
            params.has("+clicked_branch_link")) {

            return true;
        }
        return false;
    }

    /**
     * Shows the auto-match UI only when the clicked flag is set, both UID and token are non-empty,
     * and the seek view becomes visible within the 10000 passed to SeekViewer. The flag is cleared
     * only on the visible path, so a failed check leaves it set for the next run.
     */
    private void checkDeepLink()
    {
        EventData eventData = AFFacade.getEventData();
        if (eventData.isDeepLinkClicked()) {
            AFAccountData accountData = AFFacade.getAccountData();
            if (!(accountData.getUID().isEmpty() || accountData.getToken().isEmpty())) {
                SeekViewer.waitForVisible(10000);
                if (SeekViewer.isVisible()) {
                    // Skips the notification if the viewer mediator is already registered, but
                    // still clears the flag below.
                    if (!AFFacade.get().hasMediator("EventAutoMatchViewer")) {
                        AFFacade.get().sendUINotification("EVENT_AUTOMATCH_UI_SHOW");
                    }
                    eventData.setDeepLinkClicked(false);
                }
            }
        }
    }
}
