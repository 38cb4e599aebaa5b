/*
 * Places an outgoing voice or video call to one friend and keeps it ringing until the call is
 * answered, refused, cancelled or times out. Registering the mediator switches the state handler
 * to call-out, pauses waiting and starts a worker thread. On that thread, run builds the target's
 * UserInfo, shows the call screens, reuses or registers the session room, sends the call request,
 * writes a call entry into message history, then polls every 500 ms. handleNotification reacts to
 * the peer's accept or reject and to a local cancel or interrupt, and each of these removes the
 * mediator; onRemove then clears the running flag that ends the polling loop. The room's session
 * id, stored by the call request's success callback, is what the cancel request later sends.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFCallOutHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.controller.utils.AFRinger;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFCallRequest;
import com.x.dauglas.atfirstsight.network.requests.AFCancelCallRequest;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.atfirstsight.views.session.MainBodyViewer;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFCallSender extends Mediator implements Runnable {
    public static final String NAME = "call_sender";

    /**
     * Timeout in milliseconds: 60 * 1000 = 60,000, one minute of ringing, compared against the
     * elapsed time in the run loop.
     */
    public static final long DURATION = 60 * 1000;

    /**
     * Written by the call request's callbacks and read both by the worker thread and by
     * handleNotification, which runs on whichever thread sends the notification; volatile makes
     * each write visible to the other thread.
     */
    private volatile boolean _sendCallOkay;
    private boolean _video;
    /**
     * Set true in onRegister and false in onRemove, and read by the worker loop on another thread,
     * so it is only touched through the synchronized accessors.
     */
    private boolean _running;
    private String _targetUID;
    /**
     * Null until run reaches the room step, and set back to null when the call request fails.
     */
    private AFSessionRoom _room;

    public AFCallSender(String targetUID, boolean video) {
        super(NAME, null);
        _video = video;
        _targetUID = targetUID;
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
     * A reply counts only when its sender uid equals the called friend's uid, so an accept or
     * reject from any other user leaves this call ringing.
     */
    private boolean checkMessage(Msg msg) {
        return _targetUID.equals(msg.getFrom_uid());
    }

    @Override
    public void handleNotification(INotification notification) {
        switch (notification.getName()) {
            // The reject payload goes to the UI, the session is torn down and the mediator is
            // removed, and that removal stops the ringing loop through onRemove.
            case "CallOutRejected": {
                Msg msg = (Msg) notification.getBody();
                if (checkMessage(msg)) {
                    AFFacade.get().sendUINotification("RTC_UI_REJECT_NEED", msg.payload);
                    AFFacade.get().sendNotification("SessionUninstall");
                    AFFacade.get().removeMediator(AFCallSender.NAME);
                }
            }
            break;
            case "CallOutCancel": {
                // A cancel is only acted on after the call request has succeeded, because the
                // cancel request carries the room's session id. Before that point the notification
                // is ignored and the call keeps ringing.
                if (_sendCallOkay) {
                    sendCancel();
                    AFFacade.get().sendNotification("SessionUninstall");
                    AFFacade.get().removeMediator(AFCallSender.NAME);
                }
            }
            break;
            case "CallOutInterrupt": {
                // An interrupt tears the session down locally without sending a cancel request to
                // the server.
                AFFacade.get().sendNotification("SessionUninstall");
                AFFacade.get().removeMediator(AFCallSender.NAME);
            }
            break;
            case "CallOutAccepted": {
                Msg msg = (Msg) notification.getBody();
                // On accept the session is not uninstalled: the Msg is handed on asynchronously to
                // start the conversation, and only this sender is removed.
                if (checkMessage(msg)) {
                    AFFacade.get().sendUINotification("CALL_OUT_FOOTER_UI_CANCEL");
                    AFFacade.get().sendAsyncNotification("FRIEND_START_SESSION", msg);
                    AFFacade.get().removeMediator(AFCallSender.NAME);
                }
            }
            break;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "CallOutCancel",
                "CallOutAccepted",
                "CallOutRejected",
                "CallOutInterrupt",
        };
    }

    @Override
    public void onRegister() {
        // The state changes to call-out and the running flag is set before the thread starts, so
        // the loop's first isRunning check already sees true.
        AFStateHandler.changeTo(new AFCallOutHandler());
        AFFacade.get().sendNotification("WaitPause");
        setRunning(true);
        new Thread(this).start();
        LogUtils.d("CallSender:  register - " + _targetUID + " video - " + _video);
    }

    @Override
    public void onRemove() {
        // The worker sees this on its next isRunning check, which comes within one 500 ms sleep.
        setRunning(false);
        LogUtils.d("CallSender: remove");
    }

    @Override
    public void run() {
        RoomData roomData = AFFacade.getRoomData();
        AFFriendData friendData = AFFacade.getFriendData();
        AFRinger ringer = roomData.getRinger();
        try {
            AFEntityFriend ef = friendData.getFriend(_targetUID);
            // If getFriend yields null, the dereference here throws, and the catch block below
            // turns that into a failed call.
            UserInfo targetInfo = new UserInfo(ef.getFriendUID(), ef.getNickname(), ef.getAvatar(),
                    (byte) ef.getGender(), (byte) ef.getSexual(), "", ef.getBio(), ef.getBirthday());
            roomData.setTargetInfo(targetInfo);

            LogUtils.d("CallSender: run.");
            AFFacade.get().sendUINotification("SESSION_MAIN_UI_SHOW");
            // Waits on the main body viewer before the later UI notifications are sent, so they
            // follow the session screen being shown.
            MainBodyViewer.waitVisibility();

            AFFacade.get().sendUINotification("casediinit");
            AFFacade.get().sendUINotification("CALL_HEADER_UI_SHOW");
            ringer.openSpeaker();
            // An already registered session_room mediator is reused; otherwise a new room is
            // created with this call's video flag and the target info, then registered.
            if (!AFFacade.get().hasMediator("session_room")) {
                _room = new AFSessionRoom(_video, true);
                _room.setTargetInfo(targetInfo);
                AFFacade.get().registerMediator(_room);
            } else {
                _room = AFFacade.getSessionRoom();
            }

            friendData.updateFriendTime(_targetUID);
            AFFacade.get().sendUINotification("msg_dplayadd");
            MainThread.sleep(250);
            AFFacade.get().sendUINotification("CALL_OUT_FOOTER_UI_SHOW");
            // The flag is read right after this call returns, so the code relies on run() invoking
            // the listener before it returns.
            sendRequest();
            // On failure the code closes the speaker, returns to idle, reports the failure,
            // uninstalls the session and removes itself. The finally block closes the speaker
            // again.
            if (!_sendCallOkay) {
                roomData.getRinger().closeSpeaker();
                AFStateHandler.changeTo(new AFIdleHandler());
                AFFacade.get().sendUINotification("CALL_SEND_UI_FAILED");
                AFFacade.get().sendNotification("SessionUninstall");
                AFFacade.get().removeMediator(AFCallSender.NAME);
                _room = null;
                return;
            }
            AFFacade.get().sendUINotification("casedisend");
            _room.createLocalView();
            // The flag is set when the mediator registers. onRemove clears it, which ends the loop
            // below.
            long beginTime = System.currentTimeMillis();
            MessageData msgData = AFFacade.getMessageData();
            AFAccountData accountData = AFFacade.getAccountData();
            String uid = accountData.getUID();
            // The history entry is stamped with the ringing start time. It is added to the
            // in-memory list only when this friend's conversation is the one selected.
            AFEntityMessageHistory entity = msgData.createCall(uid, _targetUID, beginTime, _video, MessageData.MsgOwnType.kME);
            if (friendData.getSelectedUID().equals(_targetUID)) {
                msgData.addEntityToMemory(entity);
            }
            AFFacade.get().sendUINotification("msg_dplayadd");
            // runningTime is measured before the 500 ms sleep and checked after it. For example, a
            // pass that measures 59,800 continues; the next pass measures about 60,300, sleeps
            // again and then cancels, so the timeout fires a little after 60 s.
            while (isRunning()) {
                long runningTime = System.currentTimeMillis() - beginTime;
                LogUtils.d("CallSender: calling (" + runningTime / 1000 + ")");
                AFFacade.get().sendUINotification("RTC_UI_CALLING");
                MainThread.sleep(500);
                if (runningTime >= DURATION) {
                    sendCancel();
                    // A timed-out call is recorded in history as unanswered before the displays
                    // refresh.
                    msgData.setCallType(MessageData.RTCType.kNoAnswer);
                    AFFacade.get().sendUINotification("msg_dplay");
                    AFFacade.get().sendUINotification("svcto");
                    AFFacade.get().sendNotification("SessionUninstall");
                    AFFacade.get().removeMediator(AFCallSender.NAME);
                    AFStateHandler.changeTo(new AFIdleHandler());
                    break;
                }

            }
        } catch (Exception e) {
            // Any exception ends the call thread, returns to idle, resumes waiting and removes the
            // mediator if it is still registered, and the finally block still closes the speaker.
            LogUtils.d("call_sender: " + e.getMessage());
            // The check makes sure the teardown happens only once, so nothing repeats when another
            // path has already removed the mediator.
            if (AFFacade.get().hasMediator(AFCallSender.NAME)) {
                AFStateHandler.changeTo(new AFIdleHandler());
                AFFacade.get().sendUINotification("CALL_SEND_UI_FAILED");
                AFFacade.get().sendNotification("WaitResume");
                AFFacade.get().sendNotification("SessionUninstall");
                AFFacade.get().removeMediator(AFCallSender.NAME);
            }
        } finally {
            ringer.closeSpeaker();
        }
    }

    private void sendRequest() {
        AFAccountData accountData = AFFacade.getAccountData();
        // Reset first, so a true value left from an earlier request is never read as this
        // request's result.
        _sendCallOkay = false;
        LogUtils.d(String.format("CallSender: send call to %s", _targetUID));
        AFCallRequest call = new AFCallRequest(accountData.getUID(), accountData.getToken(), _targetUID, _video, new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> returnData) {
                // The returned sid is stored on the room, where sendCancel and the peer senders
                // read it to address the same session.
                _room.setSID((Long) returnData.get("sid"));
                LogUtils.i(String.format("CallSender: send call(%d) - OK", _room.getSID()));
                _sendCallOkay = true;
            }

            @Override
            public void onFailure(ReturnCode code) {
                LogUtils.e("CallSender: send call - FAILED:" + code);
                _sendCallOkay = false;
            }
        });
        call.run();
    }

    /**
     * Reads _room, so it may only run after run has assigned it. Both callers reach it only after
     * a successful call request, by which point _room is set.
     */
    private void sendCancel() {
        LogUtils.d(String.format("CallSender: send cancel %s(%d) to ...", _targetUID, _room.getSID()));
        AFAccountData proxyAccount = AFFacade.getAccountData();
        AFCancelCallRequest request = new AFCancelCallRequest(proxyAccount.getUID(), proxyAccount.getToken(), _targetUID, _room.getSID(), new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> returnData) {
                LogUtils.i("CallSender: send cancel - OKAY");
            }

            @Override
            public void onFailure(ReturnCode code) {
                LogUtils.e("CallSender: send cancel - FAILED");
            }
        });
        request.run();
    }
}
