/*
 * Robolectric tests of waiting mode: the app user signs in and turns on the wait toggle, while
 * peer accounts made with peerLogin act as callers through server calls. Each step clicks a view
 * found through host, then polls with waitFor until the app, the AFFacade state (job data,
 * tutorial data, mediators, session room) or the server's answers reach the expected state.
 * Messages the app sends to a caller are read back from that caller's inbox with FetchMsgs. The
 * first wait shows a tutorial overlay, so startWaiting has to dismiss it before any caller can
 * find the user.
 */
package com.x.dauglas.atfirstsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.x.dauglas.atfirstsight.main.models.job.AFJobData;
import com.x.dauglas.atfirstsight.main.models.seek.AFAsyncSeekReceiver;
import com.x.dauglas.atfirstsight.main.models.seek.AFRuntimeSeeker;
import com.x.dauglas.atfirstsight.thrift.CancelCallReq;
import com.x.dauglas.atfirstsight.thrift.FetchMsgsReq;
import com.x.dauglas.atfirstsight.thrift.GetRandomUserAns;
import com.x.dauglas.atfirstsight.thrift.HangupCallReq;
import com.x.dauglas.atfirstsight.thrift.LoginAns;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.PeerChannelReq;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Waiting mode, its tutorial and random calls received while waiting. */
public class WaitingTest extends AppTestCase {

    @Before
    public void proximitySensor() {
        // Runs before each test, ahead of the signIn that each test does itself.
        addProximitySensor();
    }

    @Test
    public void waitingMakesTheUserFindableUntilTheWaitToggleIsTurnedOff() throws Exception {
        LoginAns me = signIn();
        LoginAns caller = peerLogin("200000000000001");
        startWaiting();
        // Each poll asks for a random user on the caller's behalf; uidOf turns an answer with no
        // user into null, so the check stays false until this user is handed out.
        assertTrue(waitFor(() -> me.getUid().equals(uidOf(randomUser(caller)))));

        // The call rings; rejecting it resumes waiting (WaitResume), then the toggle stops it.
        ringing();
        host.find(R.id.rtc_async_matched_btn_reject).performClick();
        AFJobData jobs = AFFacade.getJobData();
        // Waits until hasCode returns -1 for WaitResume before the toggle is clicked, then until
        // it returns -1 for both WAIT_STOP and WAIT_START.
        assertTrue(waitFor(() -> jobs.hasCode("WaitResume") == -1));
        host.find(R.id.seek_button_wait).performClick();
        assertTrue(waitFor(() -> jobs.hasCode("WAIT_STOP") == -1 && jobs.hasCode("WAIT_START") == -1));
        assertFalse(AFFacade.getWaitAgent().isRunning());
        // Once the toggle is off and the wait agent has stopped, a fresh caller gets an answer
        // with no user.
        assertNull(randomUser(peerLogin("200000000000002")).getUser());
        settle();
    }

    @Test
    public void aRandomCallRingsAndIsRejectedOrAcceptedAsThePeerSees() throws Exception {
        LoginAns me = signIn();
        LoginAns first = peerLogin("200000000000001");
        LoginAns second = peerLogin("200000000000002");
        startWaiting();

        GetRandomUserAns call = waitForRandomUser(first);
        assertEquals(me.getUid(), call.getUser().getUid());
        ringing();
        assertTrue(AFFacade.get().hasMediator(AFAsyncSeekReceiver.NAME));
        host.find(R.id.rtc_async_matched_btn_reject).performClick();
        Msg reject = waitForMsg(first, MType.MSG_REJECT_CALL);
        // The reject must come from this user, carry the session id of the ringing call and
        // include a reason_key in its payload.
        assertEquals(me.getUid(), reject.getFrom_uid());
        assertEquals(call.getSession_id(), reject.getSession_id());
        assertTrue(reject.getPayload().contains("reason_key"));
        // The rejected call's ring thread ends on its next tick, before the next call comes in.
        assertTrue(waitFor(() -> !running(AFAsyncSeekReceiver.class)));

        // Waiting resumes after the reject: the next caller finds the user and is accepted.
        GetRandomUserAns next = waitForRandomUser(second);
        assertEquals(me.getUid(), next.getUser().getUid());
        ringing();
        host.find(R.id.rtc_async_matched_btn_accept).performClick();
        Msg accept = waitForMsg(second, MType.MSG_ACCEPT_CALL);
        assertEquals(next.getSession_id(), accept.getSession_id());
        assertTrue(waitFor(() -> !AFFacade.get().hasMediator(AFAsyncSeekReceiver.NAME)));

        // The chat starts: the caller answers the app's offer, then hangs up.
        waitForMsg(second, MType.MSG_PEER_CHANNEL);
        String answer = "{\"type\":\"answer\",\"video\":\"kEnabled\",\"audio\":\"kEnabled\"}";
        // The answer is sent with the session id of the accepted call, so it belongs to that chat.
        peer(c -> c.PeerChannel(new PeerChannelReq(second.getUid(), second.getToken(), me.getUid(), next.getSession_id(), answer)));
        assertTrue(waitFor(() -> AFFacade.getSessionRoom() != null && AFFacade.getSessionRoom().isConnected()));
        // The countdown starts from the duration the call carried.
        assertTrue(waitFor(() -> countdown() != Integer.MAX_VALUE));
        // Polling first means countdown() no longer returns Integer.MAX_VALUE, so the value read
        // here is a real count.
        int left = countdown();
        // The count may have ticked down a few seconds: with a duration of 60, any value from 51
        // to 60 passes.
        assertTrue(left + " s", left <= next.getRandom_chat_duration() && left > next.getRandom_chat_duration() - 10);
        peer(c -> c.HangupCall(new HangupCallReq(second.getUid(), second.getToken(), me.getUid(), next.getSession_id())));
        assertTrue(waitFor(() -> AFFacade.get().hasMediator("DateEndViewer")));
        settle();
    }

    @Test
    public void theWaitingTutorialShowsOnceAndHoldsWaitingUntilDismissed() throws Exception {
        LoginAns me = signIn();
        LoginAns caller = peerLogin("200000000000001");
        // false here means the waiting tutorial has not been displayed yet, so the first wait
        // click must show it.
        assertFalse(AFFacade.getTutorialData().isDisplayTutorialWaiting());
        host.find(R.id.seek_button_wait).performClick();
        assertTrue(waitFor(() -> shown(R.id.instruction_waiting_layout)));
        // Until the overlay is dismissed the wait job blocks, so nobody finds the user.
        host.step(3000);
        // After 3000 ms of stepped time with the overlay still up, the caller still gets no user.
        assertNull(randomUser(caller).getUser());
        host.find(R.id.instruction_waiting_layout).performClick();
        // Dismissing the overlay sets the flag, which is why the tutorial shows only on the first
        // wait.
        assertTrue(AFFacade.getTutorialData().isDisplayTutorialWaiting());
        assertTrue(waitFor(() -> !shown(R.id.instruction_waiting_layout)));
        GetRandomUserAns call = waitForRandomUser(caller);
        assertEquals(me.getUid(), call.getUser().getUid());
        // The caller gives up; the app stops ringing. A cancel of someone else's call does not.
        ringing();
        LoginAns other = peerLogin("200000000000002");
        // This cancel comes from a different user and carries a session id one higher than the
        // ringing call's, so it matches neither the caller nor the session.
        peer(c -> c.CancelCall(new CancelCallReq(other.getUid(), other.getToken(), me.getUid(), call.getSession_id() + 1)));
        // The log line ending in CallInCancel shows that the receiver got the foreign cancel;
        // after one more second the call must still ring.
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("AFAsyncSeekReceiver").stream().anyMatch(l -> l.msg.endsWith("CallInCancel"))));
        host.step(1000);
        assertTrue(AFFacade.get().hasMediator(AFAsyncSeekReceiver.NAME) && shown(R.id.rtc_async_matched_btn_accept));
        // This cancel has the caller's uid and the call's own session id, so the ringing stops.
        peer(c -> c.CancelCall(new CancelCallReq(caller.getUid(), caller.getToken(), me.getUid(), call.getSession_id())));
        assertTrue(waitFor(() -> !AFFacade.get().hasMediator(AFAsyncSeekReceiver.NAME)));
        settle();
    }

    @Test
    public void touchingTheTipWhileSeekingShowsATipFromTheTipLists() throws Exception {
        // Both tutorials are marked as already displayed before signIn.
        AFFacade.getTutorialData().setDisplayTutorialHome(true);
        AFFacade.getTutorialData().setDisplayTutorialSeeking(true);
        signIn();
        TextView tip = (TextView) host.find(R.id.seek_text_tip);
        String before = tip.getText().toString();
        // Not seeking: touching the tip changes nothing.
        host.find(R.id.seek_text_2_view).performClick();
        assertEquals(before, tip.getText().toString());

        ToggleButton seek = (ToggleButton) host.find(R.id.seek_button_seek);
        seek.performClick();
        // The toggle must be checked and enabled again, and the AFRuntimeSeeker mediator present,
        // before the tip can change.
        assertTrue(waitFor(() -> seek.isChecked() && seek.isEnabled() && AFFacade.get().hasMediator(AFRuntimeSeeker.NAME)));
        host.find(R.id.seek_text_2_view).performClick();
        // Any entry of either string array counts; the assertion message shows the actual tip text
        // when it fails.
        List<String> tips = new ArrayList<>(Arrays.asList(host.app.getResources().getStringArray(R.array.tips)));
        tips.addAll(Arrays.asList(host.app.getResources().getStringArray(R.array.tips_with_author)));
        assertTrue(tip.getText().toString(), tips.contains(tip.getText().toString()));

        seek.performClick();
        // Turning the toggle off again removes the seeker mediator.
        assertTrue(waitFor(() -> !AFFacade.get().hasMediator(AFRuntimeSeeker.NAME)));
        settle();
    }

    // ---------------------------------------------------------------------------------------

    /** Turns the wait toggle on and dismisses the waiting tutorial that the first wait shows. */
    private void startWaiting() {
        // Works only while the waiting tutorial has not been displayed; otherwise the overlay
        // never shows and the assertTrue fails.
        host.find(R.id.seek_button_wait).performClick();
        assertTrue(waitFor(() -> shown(R.id.instruction_waiting_layout)));
        host.find(R.id.instruction_waiting_layout).performClick();
    }

    private boolean shown(int id) {
        View view = host.find(id);
        // A view that is missing, or hidden by itself or by any ancestor, counts as not shown.
        return view != null && view.isShown();
    }

    private static String uidOf(GetRandomUserAns ans) {
        // Returns null when the answer carries no user, so it can be compared with equals on a
        // known uid.
        return ans.getUser() == null ? null : ans.getUser().getUid();
    }

    private Msg waitForMsg(LoginAns peer, MType type) {
        // A one-element array lets the lambda hand the match back, since it cannot assign a local
        // variable.
        Msg[] found = new Msg[1];
        assertTrue(waitFor(() -> {
            // Returns the first message of the type in inbox order; this helper deletes nothing,
            // so calling it again for the same type finds the same message.
            for (Msg m : msgs(peer)) {
                if (m.getType() == type) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    private List<Msg> msgs(LoginAns peer) {
        try {
            // The list is copied out of the answer, and a checked exception is rethrown unchecked
            // so that this can run inside a waitFor condition.
            return new ArrayList<>(peer(c -> c.FetchMsgs(new FetchMsgsReq(peer.getUid(), peer.getToken()))).getMsgs());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
