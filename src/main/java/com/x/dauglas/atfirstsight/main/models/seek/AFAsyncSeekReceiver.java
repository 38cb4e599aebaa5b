/*
 * Handles an incoming asynchronous match call. On registration it pauses waiting, switches to the
 * matched state and starts a worker thread. That thread builds a session room from the call
 * message, shows the matched screens in order, and waits up to thirty seconds for an answer. The
 * CallIn notifications end the wait by clearing the shared running flag, which the thread polls
 * every 500 ms; their handlers send accept or reject requests, tear the session down and remove
 * the mediator. The flag is read and written under the instance monitor because handlers and the
 * worker thread both touch it.
 */
package com.x.dauglas.atfirstsight.main.models.seek;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFAsyncMatchedHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.controller.utils.AFRinger;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFAcceptCallRequest;
import com.x.dauglas.atfirstsight.network.requests.AFRejectCallRequest;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.views.common.AFToast;
import com.x.dauglas.atfirstsight.views.fragments.HomeViewer;
import com.x.dauglas.atfirstsight.views.session.AsyncMatchedFooterViewer;
import com.x.dauglas.atfirstsight.views.session.AsyncMatchedHeaderViewer;
import com.x.dauglas.atfirstsight.views.session.MainBodyViewer;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFAsyncSeekReceiver extends Mediator implements Runnable {
    public static final String NAME = "async_seek_receiver";
    /**
     * Answer timeout in milliseconds; polled every 500 ms, so it fires on about the sixtieth check
     * after the screens are visible.
     */
    private static final long DURATION = 30000;

    /**
     * The call this receiver was created for; cancels are matched against it.
     */
    private Msg _message;
    /**
     * Created and filled in by the worker thread; the accept and reject paths read the target uid
     * and session id from it, so they rely on run having set it.
     */
    private AFSessionRoom _room;
    private boolean _running;

    public AFAsyncSeekReceiver(Msg message) {
        super(NAME, null);
        _message = message;
    }

    public boolean isRunning() {
        synchronized (this) {
            return _running;
        }
    }

    public void setRunning(boolean _running) {
        synchronized (this) {
            this._running = _running;
        }
    }

    /**
     * A cancel counts only when both the sender uid and the session id equal the original call's,
     * so a cancel for another session from the same user is ignored.
     */
    private boolean checkMessage(Msg message) {
        return _message.getFrom_uid().equals(message.getFrom_uid()) &&
                _message.session_id == message.session_id;
    }

    /**
     * Teardown shared by the cancel and timeout paths: resumes waiting, uninstalls the session,
     * hides the header, footer and main body, and returns to idle.
     */
    private void release() {
        AFFacade.get().sendNotification("WaitResume");
        AFFacade.get().sendNotification("SessionUninstall");

        AFFacade.get().sendUINotification("ASYNC_MATCH_FOOTER_UI_CANCEL");
        AFFacade.get().sendUINotification("ASYNC_MATCH_HEADER_UI_CANCEL");
        AFFacade.get().sendUINotification("UiSessionMainBodyCancel");

        AFStateHandler.changeTo(new AFIdleHandler());
    }

    @Override
    public void handleNotification(INotification notification) {
        LogUtils.d("AsyncSeekReceiver: handle " + notification.getName());
        switch (notification.getName()) {
            case "CallInAccept": {
                // The flag is cleared first so the worker loop stops before the accept request
                // runs.
                setRunning(false);
                sendAccept();
                AFFacade.get().removeMediator(NAME);
                break;
            }
            case "CallInReject": {
                String reason = (String) notification.getBody();
                // The notification type carries an optional uid. When it is null, the current
                // caller is rejected and the whole session is ended. When it is set, only a reject
                // is sent to that uid, with the current room's session id, and the wait keeps
                // running.
                String uid = notification.getType();
                if (null == uid) {
                    setRunning(false);
                    uid = _room.getTargetInfo().getUid();
                    sendReject(uid, reason);
                    AFFacade.get().sendNotification("SessionUninstall");
                    AFFacade.get().removeMediator(NAME);
                    AFStateHandler.changeTo(new AFIdleHandler());
                } else {
                    sendReject(uid, reason);
                }
                break;
            }
            case "CallInCancel": {
                Msg body = (Msg) notification.getBody();
                // Cancels for other calls fall through without touching the running flag.
                if (checkMessage(body)) {
                    setRunning(false);
                    Context context = AFFacade.getContext();
                    String text = context.getString(R.string.rtc_call_cancel);
                    AFToast.showText(context, text);
                    release();
                    AFFacade.get().removeMediator(NAME);
                }
                break;
            }
            case "CallInInterrupt": {
                // Unlike a cancel, an interrupt skips the toast, the wait-resume and the
                // view-hiding notifications; it only uninstalls the session and goes idle.
                setRunning(false);
                AFFacade.get().sendNotification("SessionUninstall");
                AFFacade.get().removeMediator(NAME);
                AFStateHandler.changeTo(new AFIdleHandler());
                break;
            }
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "CallInCancel",
                "CallInAccept",
                "CallInReject",
                "CallInInterrupt"
        };
    }

    @Override
    public void onRegister() {
        LogUtils.d("AsyncSeekReceiver: register");
        AFFacade.get().sendNotification("WaitPause");
        AFStateHandler.changeTo(new AFAsyncMatchedHandler());
        // Set before the thread starts, so the poll loop does not exit on its first check.
        setRunning(true);
        AFFacade.get().sendUINotification("SESSION_ENDED_UI_CANCEL");
        new Thread(this).start();
    }

    @Override
    public void onRemove() {
        // Clearing the flag here lets the worker loop end when the mediator is removed from
        // elsewhere.
        setRunning(false);
        LogUtils.d("AsyncSeekReceiver: remove");
    }

    //------------------------[thread]--------------------------

    @Override
    public void run() {
        RoomData roomData = AFFacade.getRoomData();
        // Fetched outside the try so the finally block can close the speaker on every exit,
        // including exceptions.
        AFRinger ringer = roomData.getRinger();
        try {
            _room = new AFSessionRoom(true, false);
            _room.setTargetInfo(_message.getUser());
            _room.setSID(_message.session_id);
            _room.setSeekDuration(_message.random_chat_duration);
            AFFacade.get().registerMediator(_room);
            AFFacade.get().sendUINotification("SESSION_MAIN_UI_SHOW");
            // Each show request is followed by a wait for that viewer to become visible, so the
            // screens appear strictly in this order before the countdown starts.
            MainBodyViewer.waitVisibility();
            MainThread.sleep(250);
            ringer.openSpeaker();
            AFFacade.get().sendUINotification("RTC_UI_ASYNC_MATCHED_START");
            AFFacade.get().sendUINotification("HOME_UI_SHOW");
            HomeViewer.waitForVisible();
            AFFacade.get().sendUINotification("HOME_UI_DISABLE");
            AFFacade.get().sendAsyncNotification("FRIEND_LOAD");
            AFFacade.get().sendUINotification("ASYNC_MATCH_HEADER_UI_SHOW");
            AsyncMatchedHeaderViewer.waitVisibility();
            AFFacade.get().sendUINotification("ASYNC_MATCH_FOOTER_UI_SHOW");
            AsyncMatchedFooterViewer.waitVisibility();
            // The thirty seconds are counted from when the footer became visible, not from
            // registration.
            long startTime = System.currentTimeMillis();
            while (isRunning()) {
                MainThread.sleep(500);
                long elapse = System.currentTimeMillis() - startTime;
                if (elapse >= DURATION) {
                    // On timeout a no-answer statistic is recorded before the teardown.
                    AFFacade.get().sendNotification("stat_random_chat_waiting_call", AFStatType.CALL_IN_ACTION.CALL_IN_ACTION_NO_ANSWER);
                    release();
                    break;
                }
                LogUtils.v("async matched (" + elapse / 1000 + ")");
            }
            // Reached both on timeout and when a handler cleared the flag.
            AFFacade.get().removeMediator(NAME);
        } catch (Exception ex) {
            LogUtils.e(NAME + ": " + ex.getMessage());
        } finally {
            ringer.closeSpeaker();
        }
    }

    /**
     * Runs the request on the calling thread. On success it confirms to the UI, starts the seek
     * session asynchronously and records an accept. On failure it only logs and notifies the UI;
     * the wait is not restarted because the flag is already false.
     */
    private void sendAccept() {
        AFAccountData proxyAccount = AFFacade.getAccountData();
        AFAcceptCallRequest request = new AFAcceptCallRequest(
                proxyAccount.getUID(),
                proxyAccount.getToken(),
                _room.getTargetInfo().getUid(),
                _room.getSID(),
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> params) {
                        AFFacade.get().sendUINotification("wcatcl_ok");
                        AFFacade.get().sendAsyncNotification("SEEK_START_SESSION");
                        AFFacade.get().sendNotification("stat_random_chat_waiting_call", AFStatType.CALL_IN_ACTION.CALL_IN_ACTION_ACCEPT);
                    }

                    @Override
                    public void onFailure(ReturnCode ret) {
                        LogUtils.e("CallReceiver: return : " + ret);
                        AFFacade.get().sendUINotification("wcatcl_fal");
                    }
                });
        request.run();
    }

    /**
     * The session id always comes from the room, even when targetUID names a different user.
     * Success records a reject statistic; failure is only logged.
     */
    private void sendReject(String targetUID, String reason) {
        AFAccountData accountProxy = AFFacade.getAccountData();
        AFRejectCallRequest request = new AFRejectCallRequest(
                accountProxy.getUID(),
                accountProxy.getToken(),
                targetUID,
                _room.getSID(),
                reason,
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> params) {
                        LogUtils.d("CallReceiver: reject OKAY");
                        AFFacade.get().sendNotification("stat_random_chat_waiting_call", AFStatType.CALL_IN_ACTION.CALL_IN_ACTION_REJECT);
                    }

                    @Override
                    public void onFailure(ReturnCode ret) {
                        LogUtils.d("CallReceiver: reject FAILED");
                    }
                });
        request.run();
    }

}
