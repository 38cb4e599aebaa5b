/*
 * Handles one incoming call message as a mediator. onRegister pauses waiting, switches the state
 * to call-in and starts run() on a new thread. run() builds an AFSessionRoom for the caller from
 * friend data, records the call in message history, steps the UI through a timed sequence of
 * notifications and rings for up to DURATION while polling a synchronized running flag. User
 * actions arrive as CallInAccept, CallInCancel, CallInReject and CallInInterrupt notifications;
 * removing the mediator clears the flag through onRemove and ends the ring loop. release() tears
 * the call UI and session down and returns the state to idle.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFCallInHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.controller.utils.AFRinger;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFAcceptCallRequest;
import com.x.dauglas.atfirstsight.network.requests.AFRejectCallRequest;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.atfirstsight.views.common.AFToast;
import com.x.dauglas.atfirstsight.views.session.CallInFooterViewer;
import com.x.dauglas.atfirstsight.views.session.MainBodyViewer;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFCallReceiver extends Mediator implements Runnable {

    /**
     * Ring limit: 60*1000 = 60000 ms, about 120 polls of 500 ms.
     */
    private static final long DURATION = 60 * 1000;

    public static final String NAME = "CallReceiver";

    private Msg _message;
    private boolean _running;
    /**
     * Assigned in run(); accept and reject read its target and session id from it, so they depend
     * on run having created it.
     */
    private AFSessionRoom _room;

    public AFCallReceiver(Msg message) {
        super(NAME, null);
        this._message = message;
    }

    public boolean isRunning() {
        synchronized (this) {
            return _running;
        }
    }

    public void setRunning(boolean running) {
        synchronized (this) {
            _running = running;
        }
    }

    /**
     * A cancel matches this call only when both the sender uid and the session id equal those of
     * the message that started it.
     */
    private boolean checkMessage(Msg message) {
        return _message.getFrom_uid().equals(message.getFrom_uid())
               && _message.session_id == message.session_id;
    }

    /**
     * Resumes waiting, cancels the call footer, header and main body UI, uninstalls the session
     * and returns to idle; used on cancel, timeout and error.
     */
    private void release() {
        AFFacade.get().sendNotification("WaitResume");
        AFFacade.get().sendNotification("UiCallInFooterCancel");
        AFFacade.get().sendNotification("UiCallHeaderCancel");
        AFFacade.get().sendNotification("UiSessionMainBodyCancel");
        AFFacade.get().sendNotification("SessionUninstall");
        AFStateHandler.changeTo(new AFIdleHandler());
    }

    @Override
    public void handleNotification(INotification notification) {

        LogUtils.d(NAME + ": handle " + notification.getName());

        // For every handled notification, if room data has a target, that friend's time is updated
        // and the friend list UI refreshed before the switch runs.
        RoomData roomData = AFFacade.getRoomData();
        UserInfo targetInfo = roomData.getTargetInfo();

        if (targetInfo != null) {
            String targetUID = targetInfo.getUid();
            AFFriendData friendData = AFFacade.getFriendData();
            friendData.updateFriendTime(targetUID);
            AFFacade.get().sendUINotification("FRIEND_LOAD_UI_OKAY");
        }

        switch (notification.getName()) {

            case "CallInAccept":
            // Removing the mediator first clears the running flag through onRemove, ending the
            // ring loop before the accept is sent.
            AFFacade.get().removeMediator(NAME);
            sendAccept();
            break;

            case "CallInCancel":
            Msg msg = (Msg) notification.getBody();
            if (checkMessage(msg)) {
                // Waits on the footer viewer, then shows the cancel toast and tears the call down.
                CallInFooterViewer.waitVisibility();
                Context context = AFFacade.getContext();
                String cancel = context.getString(R.string.rtc_call_cancel);
                AFToast.showText(context, cancel);
                AFFacade.get().removeMediator(NAME);
                release();
            }
            break;

            case "CallInReject":
            String body = (String) notification.getBody();
            // The notification type carries the target uid; when it is null, the room's target is
            // used and the whole call is torn down, otherwise only the reject is sent and the
            // mediator stays registered.
            String targetUID = notification.getType();
            if (targetUID == null) {
                targetUID = _room.getTargetInfo().getUid();
                sendReject(targetUID, body);
                AFFacade.get().sendNotification("SessionUninstall");
                AFFacade.get().removeMediator(NAME);
                AFStateHandler.changeTo(new AFIdleHandler());
            } else {
                sendReject(targetUID, body);
            }
            break;

            case "CallInInterrupt":
            // Ends the call locally without sending any request.
            AFFacade.get().sendNotification("SessionUninstall");
            AFFacade.get().removeMediator(NAME);
            AFStateHandler.changeTo(new AFIdleHandler());
            break;
        }
    }

    public String[] listNotificationInterests() {
        return new String[]{"CallInCancel", "CallInAccept", "CallInReject", "CallInInterrupt"};
    }

    @Override
    public void onRegister() {
        // Waiting is paused and the state set to call-in before the ring thread starts; release()
        // sends WaitResume to undo the pause.
        AFFacade.get().sendNotification("WaitPause");
        AFStateHandler.changeTo(new AFCallInHandler());
        setRunning(true);
        new Thread(this).start();
        LogUtils.d(NAME + ": register");
    }

    @Override
    public void onRemove() {
        setRunning(false);
        LogUtils.d(NAME + ": remove");
    }

    @Override
    public void run() {

        RoomData roomData = AFFacade.getRoomData();
        AFFriendData friendData = AFFacade.getFriendData();
        AFRinger ringer = roomData.getRinger();

        try {

            LogUtils.d(String.format(NAME + ": run with %s", _message.toString()));

            // The caller's profile comes from the local friend data, not from the message; one
            // UserInfo field is filled with an empty string.
            AFEntityFriend entityFriend = friendData.getFriend(_message.from_uid);

            UserInfo uinfo = new UserInfo(
                    entityFriend.getFriendUID(),
                    entityFriend.getNickname(),
                    entityFriend.getAvatar(),
                    (byte) entityFriend.getGender(),
                    (byte) entityFriend.getSexual(),
                    "",
                    entityFriend.getBio(),
                    entityFriend.getBirthday()
            );

            // The room takes its video flag and session id from the message and is registered as a
            // mediator.
            _room = new AFSessionRoom(_message.is_video_call, false);
            _room.setTargetInfo(uinfo);
            _room.setSID(_message.session_id);
            AFFacade.get().registerMediator(_room);

            MessageData messageData = AFFacade.getMessageData();
            AFAccountData accountData = AFFacade.getAccountData();
            long currentTime = System.currentTimeMillis();
            boolean videoCall = _message.is_video_call;
            String msgFromUid = _message.getFrom_uid();
            AFEntityMessageHistory entityMessageHistory = messageData.createCall(
                    accountData.getUID(), msgFromUid, currentTime, videoCall, MessageData.MsgOwnType.kTARGET);

            // The call entry joins the in-memory list only when the caller's conversation is the
            // selected one.
            String seletedUID = friendData.getSelectedUID();
            if (seletedUID.equals(msgFromUid)) {
                messageData.addEntityToMemory(entityMessageHistory);
            }

            AFFacade.get().sendUINotification("msg_dplayadd");
            AFFacade.get().sendUINotification("CHAT_UI_HIDE_KEYBOARD");
            // The sleeps and the wait on MainBodyViewer pace the sequence, so the call header and
            // footer are shown after the main session UI.
            MainThread.sleep(400);

            AFFacade.get().sendUINotification("SESSION_MAIN_UI_SHOW");
            MainBodyViewer.waitVisibility();
            MainThread.sleep(250);

            AFFacade.get().sendUINotification("CALL_RECEIVE_UI_START");
            ringer.openSpeaker();
            AFFacade.get().sendUINotification("CALL_HEADER_UI_SHOW");

            AFFacade.get().sendUINotification("CALL_IN_FOOTER_UI_SHOW");

            AFFacade.get().sendUINotification("HOME_UI_SHOW");
            MainThread.sleep(500);
            AFFacade.get().sendUINotification("HOME_UI_DISABLE");
            AFFacade.get().sendAsyncNotification("FRIEND_LOAD");

            // The local view is created only after the call UI has been shown.
            _room.createLocalView();

            long createOn = System.currentTimeMillis();
            long elapse = 0;

            // Ends when onRemove clears the flag (accept, cancel, reject with a null type,
            // interrupt) or when elapse reaches DURATION, which releases the call.
            while (isRunning()) {

                MainThread.sleep(500);

                elapse = System.currentTimeMillis() - createOn;

                if (elapse >= DURATION) {
                    release();
                    break;
                }

                LogUtils.d(String.format(NAME + ": calling (%d)", elapse / 1000));
            }

            // Reached after either exit from the loop; the mediator is removed in both cases.
            AFFacade.get().removeMediator(NAME);

        } catch (Exception e) {
            // Exceptions are logged; a call still ringing is removed and released on this path.
            LogUtils.e(NAME + ": " + e.getMessage(), true);
            if (isRunning()) {
                AFFacade.get().removeMediator(NAME);
                release();
            }
        } finally {
            // The speaker opened for ringing is closed on every exit, including exceptions.
            ringer.closeSpeaker();
        }
    }

    /**
     * Runs synchronously on the notifying thread. On success, the call header is cancelled only
     * for video calls, the footer is cancelled and the friend session starts asynchronously; on
     * failure, the UI gets wcatcl_fal.
     */
    private void sendAccept() {

        LogUtils.d(NAME + ": send accept...");

        AFAccountData proxyAccount = AFFacade.getAccountData();
        AFAcceptCallRequest request = new AFAcceptCallRequest(
                proxyAccount.getUID(),
                proxyAccount.getToken(),
                _room.getTargetInfo().getUid(),
                _room.getSID(),
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> specialParams) {
                        if (_room.isVideo()) {
                            AFFacade.get().sendUINotification("UiCallHeaderCancel");
                        }
                        AFFacade.get().sendNotification("UiCallInFooterCancel");
                        AFFacade.get().sendAsyncNotification("FRIEND_START_SESSION");
                        LogUtils.i(NAME + ": send accept OKAY");
                    }

                    @Override
                    public void onFailure(ReturnCode code) {
                        LogUtils.e(NAME + ": send accept return : " + code);
                        AFFacade.get().sendUINotification("wcatcl_fal");
                    }
                });
        request.run();
    }

    /**
     * Sends the reject with body as its content for the room's session id on the calling thread;
     * the result is only logged.
     */
    private void sendReject(String targetUID, String body) {
        LogUtils.d(String.format(NAME + ": sending reject %s-%s", targetUID, _room.getSID()));
        AFAccountData proxyAccount = AFFacade.getAccountData();
        AFRejectCallRequest request = new AFRejectCallRequest(
                proxyAccount.getUID(),
                proxyAccount.getToken(),
                targetUID,
                _room.getSID(),
                body,
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> specialParams) {
                        LogUtils.d(NAME + ": reject OKAY");
                    }

                    @Override
                    public void onFailure(ReturnCode code) {
                        LogUtils.d(NAME + ": reject FAILED");
                    }
                });
        request.run();
    }
}
