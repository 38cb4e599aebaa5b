/*
 * Base for the message-state handlers. handleMessage pulls a Msg from an Intent, switches on its
 * type and calls one protected hook per type, and each subclass overrides hooks to change how a
 * message is treated in its state. Most default hooks forward the Msg as facade notifications or
 * register mediators for incoming matches and calls; a rejected outgoing call also switches the
 * state back to AFIdleHandler. The running flag is read and written under the handler's own
 * monitor so every thread sees one value.
 */
package com.x.dauglas.atfirstsight.main.controller.handlers.state;

import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.AFWaitData;
import com.x.dauglas.atfirstsight.main.models.event.EventAutoMatchFriendUpdater;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.main.models.seek.AFAsyncSeekReceiver;
import com.x.dauglas.atfirstsight.main.models.session.AFCallReceiver;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.Msg;

public abstract class AFBaseHandler {

    /**
     * Changed only through setRunning; run() sets it to true and nothing here clears it.
     */
    protected boolean running = false;

    public boolean isRunning() {
        synchronized (this) {
            return running;
        }
    }

    public void setRunning(boolean running) {
        synchronized (this) {
            this.running = running;
        }

    }

    public void run() {
        setRunning(true);
    }

    /**
     * Sends UiSessionMainBodyCancel to the UI; none of the subclasses here override it.
     */
    public void tapHangupCall() {
        AFFacade.get().sendUINotification("UiSessionMainBodyCancel");
    }

    /**
     * AFFriendSessionHandler overrides this with an empty body, so the session-ended UI is not
     * shown in that state.
     */
    public void handleRTCInterrupt() {
        AFFacade.get().sendUINotification("SESSION_ENDED_UI_SHOW");
    }

    /**
     * Notifies the UI only while the wait agent reports it is running; otherwise it does nothing.
     */
    public void checkHomeState() {
        AFWaitData waitAgent = AFFacade.getWaitAgent();
        if (waitAgent.isRunning()) {
            AFFacade.get().sendUINotification("home_resume_waiting");
        }
    }

    public abstract void handleRTCConnected();

    /**
     * Final so every state dispatches the same way and differs only in the hooks it overrides. An
     * Intent without a message extra is ignored, and types without a case fall to default and are
     * dropped.
     */
    public final void handleMessage(Intent intent) {

        Msg msg = (Msg) intent.getSerializableExtra("message");

        if (msg != null) {

            MType type = msg.getType();

            switch (type) {
            case MSG_ASYNC_MATCHED:
                handleAsyncMatched(msg);
                break;
            case MSG_MATCHED:
                handleMatched(msg);
                break;
            case MSG_NEW_FRIEND:
                handleNewFriend(msg);
                break;
            case MSG_LIKE:
                handleAdmire(msg);
                break;
            case MSG_DISLIKE:
                handleSkipped(msg);
                break;
            // MSG_YO and MSG_CHAT both go to the ordinary chat hook.
            case MSG_YO:
            case MSG_CHAT:
                handleChatMessage(msg);
                break;
            case MSG_CALL:
                handleCall(msg);
                break;
            case MSG_ACCEPT_CALL:
                handleAcceptedCall(msg);
                break;
            case MSG_REJECT_CALL:
                handleRejectedCall(msg);
                break;
            case MSG_CANCEL_CALL:
                handleCancelCall(msg);
                break;
            case MSG_HANGUP_CALL:
                handleHangupCall(msg);
                break;
            case MSG_BE_REMOVED:
                handleRemoved(msg);
                break;
            case MSG_TYPING:
                handleTyping(msg);
                break;
            case MSG_PEER_CHANNEL:
                handlePeerMessage(msg);
                break;
            case MSG_BE_KICKED:
                handleKicked(msg);
                break;
            case MSG_FRIEND_PROFILE_CHANGED:
                handleFriendProfileChanged(msg);
                break;
            case MSG_QR_AUTO_MATCHED:
                handleAutoMatchFriend(msg);
                break;
            default:
                break;
            }

        }
    }

    /**
     * Each async match gets its own AFAsyncSeekReceiver mediator built from the Msg.
     */
    protected void handleAsyncMatched(Msg msg) {
        LogUtils.d("handleAsyncMatched:" + msg);
        AFFacade.get().registerMediator(new AFAsyncSeekReceiver(msg));

    }

    protected void handleMatched(Msg msg) {
        AFFacade.get().sendAsyncNotification("SEEK_START_SESSION", msg);
    }

    /**
     * If the sender is the peer of the current room, the room is made infinite and its begin time
     * reset to now. FRIEND_BECAME is sent with the sender's UID whether or not a room exists.
     */
    protected void handleNewFriend(Msg msg) {
        AFSessionRoom room = AFFacade.getSessionRoom();

        if (room != null) {
            if (room.checkRoomUID(msg)) {
                room.setInfinite(true);
                room.setBeginTime(System.currentTimeMillis());
            }
        }

        AFFacade.get().sendAsyncNotification("FRIEND_BECAME", msg.getFrom_uid());
    }

    protected void handleAutoMatchFriend(Msg msg) {
        EventAutoMatchFriendUpdater.register(msg);

    }

    /**
     * Marks the room as admired only when the sender matches the room's UID, but always shows the
     * admired toast.
     */
    protected void handleAdmire(Msg msg) {
        AFSessionRoom room = AFFacade.getSessionRoom();

        if (room != null) {
            if (room.checkRoomUID(msg)) {
                room.setAdmireMe(true);
            }
        }
        AFFacade.get().sendAsyncNotification("SEEK_ADMIRED_SHOW_TOAST", msg);

    }

    protected void handleSkipped(Msg msg) {
        // Empty
    }

    protected void handleChatMessage(Msg msg) {
        AFFacade.get().sendAsyncNotification("msg_recv", msg);
    }

    protected void handleCall(Msg msg) {
        AFFacade.get().registerMediator(new AFCallReceiver(msg));
    }

    protected void handleAcceptedCall(Msg msg) {
        AFFacade.get().sendAsyncNotification("CallOutAccepted", msg);
    }

    /**
     * Records the outgoing call as refused before refreshing the message display and telling the
     * UI, then hands control to a fresh AFIdleHandler.
     */
    protected void handleRejectedCall(Msg msg) {
        MessageData proxyMessage = AFFacade.getMessageData();
        proxyMessage.setCallType(MessageData.RTCType.kREFUSED);
        AFFacade.get().sendUINotification("msg_dplay");
        AFFacade.get().sendUINotification("CallOutRejected", msg);
        AFStateHandler.changeTo(new AFIdleHandler());
    }

    protected void handleCancelCall(Msg msg) {
        // Empty
    }

    protected void handleHangupCall(Msg msg) {

    }

    protected void handleRemoved(Msg msg) {
        AFFacade.get().sendAsyncNotification("FRIEND_RECV_DELETE", msg.from_uid);
    }

    protected void handleTyping(Msg msg) {
        AFFacade.get().sendAsyncNotification("msg_recv_typing", msg);
    }

    /**
     * Uses sendNotification rather than sendAsyncNotification, unlike the neighbouring hooks.
     */
    protected void handlePeerMessage(Msg msg) {
        AFFacade.get().sendNotification("SESSION_CHANNEL_RECEIVE", msg);
    }

    protected void handleKicked(Msg msg) {
        AFFacade.get().sendAsyncNotification("ACCOUNT_KICKED");
    }

    protected void handleFriendProfileChanged(Msg msg) {
        AFFacade.get().sendAsyncNotification("FRIEND_LOAD");
    }

}
