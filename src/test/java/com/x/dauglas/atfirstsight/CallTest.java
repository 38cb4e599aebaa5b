/*
 * Drives voice and video calls between the app's user and a befriended peer whose side is played
 * through peer requests and observed through the pushes it receives. Each test first runs ready or
 * readyWithoutSensor to log in and befriend, then clicks through the UI with host.find and waits
 * on pushes, registered mediators and the session room. callOutAccepted bundles the outgoing path.
 * It clicks the phone button, waits for MSG_CALL and accepts as the friend. It then waits for the
 * app's offer on the peer channel, sends the answer, and waits for a connected room with the audio
 * footer shown. After each test, endLeftCall hands over to FriendsTest.endCall.
 */
package com.x.dauglas.atfirstsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.x.dauglas.atfirstsight.FriendsTest.Peer;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.session.AFCallReceiver;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.thrift.AcceptCallReq;
import com.x.dauglas.atfirstsight.thrift.CallReq;
import com.x.dauglas.atfirstsight.thrift.GetIntimacyReq;
import com.x.dauglas.atfirstsight.thrift.LoginAns;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.PeerChannelReq;
import com.x.dauglas.atfirstsight.thrift.RejectCallReq;
import com.x.dauglas.atfirstsight.thrift.ReportCallDurationReq;
import com.x.dauglas.atfirstsight.views.chat.ChatViewer;
import com.x.dauglas.atfirstsight.views.session.AudioFooterViewer;
import com.x.dauglas.atfirstsight.views.session.CallInFooterViewer;
import com.x.dauglas.atfirstsight.views.session.CallRefusedFooterViewer;
import com.x.dauglas.atfirstsight.views.session.MainBodyViewer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class CallTest extends AppTestCase {

    /**
     * Both are set in readyWithoutSensor: me is the app's own login, and friend is the peer whose
     * received pushes the tests inspect.
     */
    private LoginAns me;
    private Peer friend;

    /** The app's user at home with a friend listed. */
    private void ready() throws Exception {
        // This call is the only difference from readyWithoutSensor, so the sensorless test walks
        // the same path without it.
        addProximitySensor();
        readyWithoutSensor();
    }

    private void readyWithoutSensor() throws Exception {
        friend = FriendsTest.befriend(this);
        me = friend.me;
        // Blocks until a mediator named PushClient is registered before any test step runs.
        assertTrue(waitFor(() -> AFFacade.get().hasMediator("PushClient")));
    }

    @After
    public void endLeftCall() {
        FriendsTest.endCall(this);
    }

    private Msg waitPush(MType type) {
        // The assertion message is the type name, so a timeout tells which push never came;
        // received is read again after the wait instead of being kept from the lambda.
        assertTrue(type.toString(), waitFor(() -> friend.received(type) != null));
        return friend.received(type);
    }

    /** The friend's side of the signalling: answers the app's offer. */
    private void signal(long sid, String type) throws Exception {
        // The description carries the SDP type passed in (answer here) with audio enabled and
        // video disabled.
        String payload = "{\"type\":\"" + type + "\",\"video\":\"kDisabled\",\"audio\":\"kEnabled\"}";
        // Sent as the friend to the app's uid on session sid, so it reaches the app's session over
        // the peer channel.
        peer(c -> c.PeerChannel(new PeerChannelReq(friend.uid(), friend.token(), me.getUid(), sid, payload)));
    }

    private boolean connected() {
        AFSessionRoom room = AFFacade.getSessionRoom();
        // getSessionRoom can return null when no call is set up; that counts as not connected
        // rather than throwing.
        return room != null && room.isConnected();
    }

    /** Calls the friend from the friend list (voice); the friend accepts and answers the offer. */
    private long callOutAccepted() throws Exception {
        host.find(R.id.friend_list_back_btn_phone).performClick();
        Msg call = waitPush(MType.MSG_CALL);
        assertEquals(me.getUid(), call.getFrom_uid());
        // The phone button places a voice call, so the push must carry is_video_call false.
        assertTrue(!call.isIs_video_call());
        peer(c -> c.AcceptCall(new AcceptCallReq(friend.uid(), friend.token(), me.getUid(), call.getSession_id())));
        // After the friend accepts, the app must start signalling with an offer on the peer
        // channel.
        assertTrue(waitPush(MType.MSG_PEER_CHANNEL).getPayload().contains("\"offer\""));
        signal(call.getSession_id(), "answer");
        // Connected alone does not finish the wait; the AudioFooterViewer mediator must also be
        // registered.
        assertTrue(waitFor(() -> connected() && AFFacade.get().hasMediator(AudioFooterViewer.NAME)));
        return call.getSession_id();
    }

    @Test
    public void callingAFriendRingsThemAndConnectsOnceAccepted() throws Exception {
        ready();
        long sid = callOutAccepted();
        assertEquals(sid, AFFacade.getSessionRoom().getSID());
        assertEquals(friend.uid(), AFFacade.getSessionRoom().getTargetInfo().getUid());
    }

    @Test
    public void aPhoneWithoutAProximitySensorConnectsTheCallToo() throws Exception {
        readyWithoutSensor();
        callOutAccepted();
    }

    @Test
    public void aFriendCallShowsTheCallInScreenAndAcceptingTellsTheCaller() throws Exception {
        ready();
        // The friend calls the app (voice); the returned session id is what the accept push must
        // echo.
        long sid = peer(c -> c.Call(new CallReq(friend.uid(), friend.token(), me.getUid(), false))).getSession_id();
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(CallInFooterViewer.NAME) && host.find(R.id.webrtc_video_in_btn_accept) != null));
        host.find(R.id.webrtc_video_in_btn_accept).performClick();
        Msg accept = waitPush(MType.MSG_ACCEPT_CALL);
        assertEquals(sid, accept.getSession_id());
        assertEquals(me.getUid(), accept.getFrom_uid());
        // The app's session offers over the peer channel; the caller answers and the call connects.
        assertTrue(waitPush(MType.MSG_PEER_CHANNEL).getPayload().contains("\"offer\""));
        signal(sid, "answer");
        assertTrue(waitFor(() -> connected() && AFFacade.get().hasMediator(AudioFooterViewer.NAME)));
    }

    @Test
    public void aCallFromSomeoneNotAFriendEndsAndTheAppIsIdleAgain() throws Exception {
        ready();
        // A fresh login with no likes toward the app's user, so the app does not list it as a
        // friend.
        LoginAns stranger = peerLogin("200000000000009");
        peer(c -> c.Call(new CallReq(stranger.getUid(), stranger.getToken(), me.getUid(), false)));
        // First proves the receiver ran, by a log line starting with its NAME plus ": run", then
        // that it unregistered and the state fell back to AFIdleHandler.
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("AFCallReceiver").stream().anyMatch(l -> l.msg.startsWith(AFCallReceiver.NAME + ": run"))));
        assertTrue(waitFor(() -> !AFFacade.get().hasMediator(AFCallReceiver.NAME) && AFStateHandler.get() instanceof AFIdleHandler));
    }

    private int voiceSeconds() {
        try {
            // Reads the voice_chat_duration stored for this pair; checked exceptions are wrapped
            // so waitFor lambdas can call it.
            return peer(c -> c.GetIntimacy(new GetIntimacyReq(friend.uid(), friend.token(), me.getUid()))).getVoice_chat_duration();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void hangingUpEndsTheCallForTheFriendAndItsDurationCountsOnce() throws Exception {
        ready();
        long sid = callOutAccepted();
        // At least 2000 ms of elapsed call time, so the reported duration reaches 2 seconds.
        assertTrue(waitFor(() -> AFFacade.getSessionRoom().getElapse() >= 2000));
        host.find(R.id.webrtc_audio_footer_hangup).performClick();
        assertEquals(sid, waitPush(MType.MSG_HANGUP_CALL).getSession_id());
        // A one-element array lets the lambda keep the last duration it read.
        int[] seconds = new int[1];
        assertTrue(waitFor(() -> (seconds[0] = voiceSeconds()) >= 2));
        // The friend's side reports the same call, as its app does.
        peer(c -> c.ReportCallDuration(new ReportCallDurationReq(friend.uid(), friend.token(), me.getUid(), sid, seconds[0], false)));
        // A second report of the same session must not add up: a total of 3 seconds stays 3, not
        // 6.
        assertEquals(seconds[0], voiceSeconds());
    }

    @Test
    public void rejectedCallsReachTheOtherSideWithTheirReason() throws Exception {
        ready();
        // Rejected here with the first option ("send a message"): reason 4 reaches the caller.
        long sid = peer(c -> c.Call(new CallReq(friend.uid(), friend.token(), me.getUid(), false))).getSession_id();
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(CallInFooterViewer.NAME) && host.find(R.id.rtc_video_in_btn_reject_opts) != null));
        host.find(R.id.rtc_video_in_btn_reject_opts).performClick();
        // The first reject option must send reason key reject-reason-4.
        host.find(R.id.rtc_video_in_reject_opt_1).performClick();
        Msg reject = waitPush(MType.MSG_REJECT_CALL);
        assertEquals(sid, reject.getSession_id());
        assertTrue(reject.getPayload(), reject.getPayload().contains("\"reject-reason-4\""));
        // That option opens the chat with the caller.
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(ChatViewer.NAME) && !AFFacade.get().hasMediator(MainBodyViewer.NAME)));
        assertEquals(friend.uid(), AFFacade.getFriendData().getSelectedUID());
        // Rejected by the friend: the app shows the refused footer.
        host.find(R.id.friend_list_back_btn_video).performClick();
        assertTrue(waitFor(() -> friend.pushes.stream().filter(m -> m.getType() == MType.MSG_CALL).count() == 1));
        Msg call = friend.received(MType.MSG_CALL);
        assertTrue(call.isIs_video_call());
        peer(c -> c.RejectCall(new RejectCallReq(friend.uid(), friend.token(), me.getUid(), call.getSession_id(), "{\"reason_key\":\"user-busy\"}")));
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(CallRefusedFooterViewer.NAME)));
    }

    @Test
    public void aRejectWithAReasonThisAppDoesNotKnowShowsTheRefusedFooter() throws Exception {
        ready();
        host.find(R.id.friend_list_back_btn_video).performClick();
        Msg call = waitPush(MType.MSG_CALL);
        // reject-reason-9 is not a key the app knows; it still falls back to the refused footer.
        peer(c -> c.RejectCall(new RejectCallReq(friend.uid(), friend.token(), me.getUid(), call.getSession_id(), "{\"reason_key\":\"reject-reason-9\"}")));
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(CallRefusedFooterViewer.NAME)));
    }
}
