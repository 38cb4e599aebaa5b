package com.x.dauglas.atfirstsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ToggleButton;

import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.seek.AFAsyncSeeker;
import com.x.dauglas.atfirstsight.main.models.seek.AFRuntimeSeeker;
import com.x.dauglas.atfirstsight.main.models.seek.SeekData;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.tutorial.TutorialData;
import com.x.dauglas.atfirstsight.thrift.AcceptCallReq;
import com.x.dauglas.atfirstsight.thrift.AvailableReq;
import com.x.dauglas.atfirstsight.thrift.DeviceType;
import com.x.dauglas.atfirstsight.thrift.DislikeReq;
import com.x.dauglas.atfirstsight.thrift.FetchMsgsReq;
import com.x.dauglas.atfirstsight.thrift.HangupCallReq;
import com.x.dauglas.atfirstsight.thrift.LikeReq;
import com.x.dauglas.atfirstsight.thrift.LoginAns;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.PeerChannelReq;
import com.x.dauglas.atfirstsight.thrift.Random10Req;
import com.x.dauglas.atfirstsight.thrift.RejectCallReq;
import com.x.dauglas.atfirstsight.thrift.SexualType;
import com.x.dauglas.atfirstsight.views.fragments.HomeViewer;

import org.junit.After;
import org.junit.Test;
import org.puremvc.java.multicore.interfaces.IMediator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Random video chat (seek), its async fallback, stopping, admire, skip and quit. The other side
 * of each match is another user driven through the backend: its messages are read from its inbox.
 */
public class SeekTest extends AppTestCase {

    private LoginAns me, other;

    /** The app's user at home with the tutorials seen and its push connection up; another user signed in. */
    private void ready() throws Exception {
        addProximitySensor();
        TutorialData tutorial = AFFacade.getTutorialData();
        tutorial.setDisplayTutorialHome(true);
        tutorial.setDisplayTutorialSeeking(true);
        me = signIn();
        assertTrue(waitFor(() -> AFFacade.get().hasMediator("PushClient")));
        other = peerLogin("100000000000002");
    }

    @After
    public void endSeek() {
        // Ends a seek or chat still running, so its threads stop before the app does.
        if (host.activity == null) return;
        if (has(AFRuntimeSeeker.NAME)) AFFacade.get().sendAsyncNotification("SEEK_STOP");
        if (has(AFAsyncSeeker.NAME)) AFFacade.get().sendAsyncNotification("SEEK_STOP_FORCE");
        assertTrue(waitFor(() -> !has(AFRuntimeSeeker.NAME) && !has(AFAsyncSeeker.NAME)));
        AFSessionRoom room = AFFacade.getSessionRoom();
        if (room != null) AFFacade.get().sendAsyncNotification("SessionUninstall");
        assertTrue(waitFor(() -> !has(AFSessionRoom.NAME) && (room == null || !room.isRunning())));
        host.step(600);
    }

    private boolean has(String mediator) {
        return AFFacade.get().hasMediator(mediator);
    }

    private ToggleButton seekButton() {
        return (ToggleButton) host.find(R.id.seek_button_seek);
    }

    private void click(int id) {
        assertTrue(waitFor(() -> host.find(id) != null && host.find(id).isShown() && host.find(id).isEnabled()));
        host.find(id).performClick();
    }

    private void otherSeeks() throws Exception {
        peer(c -> c.Random10(new Random10Req(other.getUid(), other.getToken(), 0, 0, SexualType.MF, 0, 25, "en", true)));
    }

    private void otherWaits() throws Exception {
        peer(c -> c.Available(new AvailableReq(other.getUid(), other.getToken(), 0, 0, SexualType.MF, "", DeviceType.Android, true)));
    }

    /** The messages of a type that reached the other user, oldest first. */
    private List<Msg> received(MType type) {
        List<Msg> found = new ArrayList<>();
        try {
            for (Msg m : peer(c -> c.FetchMsgs(new FetchMsgsReq(other.getUid(), other.getToken()))).getMsgs()) {
                if (m.getType() == type) found.add(m);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return found;
    }

    /** Waits for the n-th (from 0) message of a type to the other user, from the app's user. */
    private Msg waitReceived(MType type, int n) {
        return waitReceived(type, n, 20000);
    }

    private Msg waitReceived(MType type, int n, long millis) {
        assertTrue(type + " #" + n, host.waitFor(() -> received(type).size() > n, millis));
        Msg m = received(type).get(n);
        assertEquals(me.getUid(), m.getFrom_uid());
        return m;
    }

    private void otherSignals(long sid, String type) throws Exception {
        String payload = "{\"type\":\"" + type + "\",\"video\":\"kEnabled\",\"audio\":\"kEnabled\"}";
        peer(c -> c.PeerChannel(new PeerChannelReq(other.getUid(), other.getToken(), me.getUid(), sid, payload)));
    }

    /** The other user answers the app's offer over the peer channel; the chat screen connects. */
    private void connect(long sid) throws Exception {
        Msg offer = waitReceived(MType.MSG_PEER_CHANNEL, 0);
        assertEquals(sid, offer.getSession_id());
        assertTrue(offer.getPayload(), offer.getPayload().contains("\"offer\""));
        otherSignals(sid, "answer");
        // The chat's countdown (60 s from the backend) runs in the header.
        assertTrue(waitFor(() -> has("SeekFooterViewer") && has("SeekHeaderViewer") && countdown() < 60));
        AFSessionRoom room = AFFacade.getSessionRoom();
        assertTrue(room.isConnected());
        assertEquals(other.getUid(), room.getTargetInfo().getUid());
        assertEquals(sid, room.getSID());
    }

    /** Seeks while the other user seeks: both are matched at once and chat. Returns the session id. */
    private long chat() throws Exception {
        otherSeeks();
        click(R.id.seek_button_seek);
        long sid = waitReceived(MType.MSG_MATCHED, 0).getSession_id();
        assertTrue(waitFor(() -> has("MainBodyViewer")));
        connect(sid);
        return sid;
    }

    /** Waits until the running seeker has its Random10 answer from the backend. */
    private void waitSeeking() throws Exception {
        Field duration = AFRuntimeSeeker.class.getDeclaredField("_duration");
        duration.setAccessible(true);
        assertTrue(waitFor(() -> {
            IMediator seeker = AFFacade.get().retrieveMediator(AFRuntimeSeeker.NAME);
            try {
                return seeker != null && duration.getInt(seeker) > 0;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }));
    }

    private boolean idleAtHome() {
        return !has(AFSessionRoom.NAME) && !has(AFRuntimeSeeker.NAME) && !has(AFAsyncSeeker.NAME)
                && AFStateHandler.get() instanceof AFIdleHandler && !seekButton().isChecked() && seekButton().isEnabled();
    }

    @Test
    public void seekMatchesASeekingUserAndConnectsTheVideoChatOverThePeerChannel() throws Exception {
        ready();
        chat();
        // The matched user is kept for the chat's end screens.
        assertEquals(other.getUid(), AFFacade.getRoomData().getTargetInfo().getUid());
    }

    @Test
    public void withNoOneSeekingTheAsyncSeekCallsAWaitingUserWhoAccepts() throws Exception {
        ready();
        otherWaits();
        click(R.id.seek_button_seek);
        // After the real-time seek's 15 s wait runs out, the waiting user is called.
        Msg call = waitReceived(MType.MSG_ASYNC_MATCHED, 0, 35000);
        assertTrue(waitFor(() -> has(AFAsyncSeeker.NAME)));
        peer(c -> c.AcceptCall(new AcceptCallReq(other.getUid(), other.getToken(), me.getUid(), call.getSession_id())));
        assertTrue(waitFor(() -> has("MainBodyViewer")));
        connect(call.getSession_id());
        assertFalse(has(AFAsyncSeeker.NAME));
    }

    @Test
    public void anAsyncSeekRejectedThreeTimesEndsNotFoundAndRetrySeeksAgain() throws Exception {
        ready();
        otherWaits();
        click(R.id.seek_button_seek);
        for (int i = 0; i < 3; i++) {
            Msg call = waitReceived(MType.MSG_ASYNC_MATCHED, i, 35000);
            peer(c -> c.RejectCall(new RejectCallReq(other.getUid(), other.getToken(), me.getUid(), call.getSession_id(), "{\"reason_key\":\"user-busy\"}")));
            if (i < 2) {
                // A rejected call is cancelled and the next round calls again.
                otherWaits();
                assertEquals(call.getSession_id(), waitReceived(MType.MSG_CANCEL_CALL, i).getSession_id());
            }
        }
        assertTrue(waitFor(() -> has("SeekNotFoundViewer")));
        assertTrue(waitFor(this::idleAtHome));

        click(R.id.webrtc_session_not_found_retry);
        assertTrue(waitFor(() -> !has("SeekNotFoundViewer") && has(AFRuntimeSeeker.NAME)));
    }

    @Test
    public void stopSeekingEndsTheSeekAtTheBackendAndReturnsHome() throws Exception {
        ready();
        click(R.id.seek_button_seek);
        waitSeeking();
        click(R.id.seek_button_seek);
        assertTrue(waitFor(this::idleAtHome));
        // The app's user no longer seeks: the other user's seek finds no one.
        otherSeeks();
        assertEquals(0, received(MType.MSG_MATCHED).size());
    }

    @Test
    public void stoppingAnAsyncSeekAsksFirstThenCancelsTheCall() throws Exception {
        ready();
        otherWaits();
        click(R.id.seek_button_seek);
        Msg call = waitReceived(MType.MSG_ASYNC_MATCHED, 0, 35000);
        click(R.id.seek_button_seek);
        // The first stop only pauses and asks; "yes" stops.
        assertTrue(waitFor(() -> findDialogView(R.id.dialog_stop_seeking_yes) != null));
        assertTrue(has(AFAsyncSeeker.NAME));
        findDialogView(R.id.dialog_stop_seeking_yes).performClick();
        assertEquals(call.getSession_id(), waitReceived(MType.MSG_CANCEL_CALL, 0).getSession_id());
        assertTrue(waitFor(this::idleAtHome));
    }

    private View findDialogView(int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    }

    @Test
    public void twoStopsWithinTwoMinutesPunishTheNextAsyncSeekForFifteenMinutes() throws Exception {
        ready();
        otherWaits();
        SeekData seekData = AFFacade.getSeekData();

        // A stop three minutes after the last one breaks no rule.
        seekData.setLatestStopTime(System.currentTimeMillis() - 3 * 60 * 1000);
        asyncSeekAndStop(0);
        assertFalse(seekData.isPunishOn());

        // A second stop within two minutes turns the punishment on.
        otherWaits();
        asyncSeekAndStop(1);
        assertTrue(seekData.isPunishOn());

        // While punished, the async seek calls no one and goes back to the real-time seek.
        otherWaits();
        asyncSeek();
        assertTrue(waitFor(() -> has(AFRuntimeSeeker.NAME)));
        assertEquals(2, seekData.getSeekCount());
        AFFacade.get().sendAsyncNotification("SEEK_STOP");
        assertTrue(waitFor(() -> !has(AFRuntimeSeeker.NAME) && !has(AFSessionRoom.NAME)));
        assertEquals(2, received(MType.MSG_ASYNC_MATCHED).size());

        // Fifteen minutes after the last stop the punishment ends and the waiting user is called.
        seekData.setLatestStopTime(System.currentTimeMillis() - 15 * 60 * 1000 - 1000);
        asyncSeek();
        waitReceived(MType.MSG_ASYNC_MATCHED, 2);
        assertFalse(seekData.isPunishOn());
    }

    /** A seek's room and its async seeker, as SEEK_START and the real-time seek's timeout leave them. */
    private void asyncSeek() {
        AFFacade.get().registerMediator(new AFSessionRoom(true, true));
        AFFacade.get().registerMediator(new AFAsyncSeeker());
    }

    /** Runs an async seek that calls the waiting other user, and stops it by the toggle and the dialog's "yes". */
    private void asyncSeekAndStop(int n) {
        asyncSeek();
        waitReceived(MType.MSG_ASYNC_MATCHED, n);
        AFFacade.get().sendAsyncNotification("SEEK_STOP");
        assertTrue(waitFor(() -> findDialogView(R.id.dialog_stop_seeking_yes) != null));
        findDialogView(R.id.dialog_stop_seeking_yes).performClick();
        assertTrue(waitFor(() -> !has(AFAsyncSeeker.NAME) && !has(AFSessionRoom.NAME)));
        // The stopped seeker's thread cancels its call and tears down once more; the next seek
        // starts after that, as the real-time seek before an async one gives it time to.
        waitReceived(MType.MSG_CANCEL_CALL, n);
        host.step(500);
        assertTrue(System.currentTimeMillis() - AFFacade.getSeekData().getLatestStopTime() < 20000);
    }

    @Test
    public void mutualAdmireMakesFriendsAndTheChatEndless() throws Exception {
        ready();
        long sid = chat();
        peer(c -> c.Like(new LikeReq(other.getUid(), other.getToken(), me.getUid(), sid)));
        AFSessionRoom room = AFFacade.getSessionRoom();
        assertTrue(waitFor(room::isAdmireMe));

        click(R.id.rtc_seek_footer_btn_admire);
        assertEquals(sid, waitReceived(MType.MSG_LIKE, 0).getSession_id());
        waitReceived(MType.MSG_NEW_FRIEND, 0);
        assertTrue(waitFor(() -> room.isInfinite() && AFFacade.getFriendData().getFriend(other.getUid()) != null));
        assertFalse(host.find(R.id.rtc_seek_footer_btn_admire).isEnabled());
    }

    @Test
    public void skipPassesTheMatchAndSeeksAgain() throws Exception {
        ready();
        long sid = chat();
        click(R.id.rtc_seek_footer_btn_skip);
        assertEquals(sid, waitReceived(MType.MSG_DISLIKE, 0).getSession_id());
        assertTrue(waitFor(() -> !has("MainBodyViewer") && has(AFRuntimeSeeker.NAME) && seekButton().isChecked()));
    }

    @Test
    public void beingSkippedEndsTheChatWithTheEndedScreen() throws Exception {
        ready();
        long sid = chat();
        peer(c -> c.Dislike(new DislikeReq(other.getUid(), other.getToken(), me.getUid(), sid)));
        assertTrue(waitFor(() -> has("SessionEndedViewer") && !has(AFSessionRoom.NAME)));
    }

    @Test
    public void quitHangsUpAndReturnsHome() throws Exception {
        ready();
        long sid = chat();
        click(R.id.webrtc_match_header_quit);
        assertEquals(sid, waitReceived(MType.MSG_HANGUP_CALL, 0).getSession_id());
        assertTrue(waitFor(() -> !has("MainBodyViewer") && has(HomeViewer.NAME) && idleAtHome()));
    }

    @Test
    public void thePeerHangingUpEndsTheChatWithTheEndedScreen() throws Exception {
        ready();
        long sid = chat();
        peer(c -> c.HangupCall(new HangupCallReq(other.getUid(), other.getToken(), me.getUid(), sid)));
        assertTrue(waitFor(() -> has("SessionEndedViewer") && !has(AFSessionRoom.NAME)));
        assertNull(AFFacade.getSessionRoom());
    }
}
