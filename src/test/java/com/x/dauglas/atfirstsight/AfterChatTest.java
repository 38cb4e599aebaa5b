/*
 * Tests what the app does once a random video chat ends, and the report action during a chat. Each
 * test starts from chat: it signs in, waits at home, has a second backend user call, accepts, and
 * completes the offer and answer over the peer channel. The second user sees the app's actions by
 * polling its inbox through waitReceived, so each tap is confirmed by the message it sends that
 * user. Tests end with settle, so that the pause and resume wait jobs don't outlive them.
 */
package com.x.dauglas.atfirstsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.x.dauglas.atfirstsight.main.models.seek.AFAsyncSeekReceiver;
import com.x.dauglas.atfirstsight.main.models.tutorial.TutorialData;
import com.x.dauglas.atfirstsight.thrift.CancelCallReq;
import com.x.dauglas.atfirstsight.thrift.FetchMsgsReq;
import com.x.dauglas.atfirstsight.thrift.GetRandomUserAns;
import com.x.dauglas.atfirstsight.thrift.HangupCallReq;
import com.x.dauglas.atfirstsight.thrift.LoginAns;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.PeerChannelReq;
import com.x.dauglas.atfirstsight.thrift.Random10Req;
import com.x.dauglas.atfirstsight.thrift.SexualType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The screens after a random chat and reporting the matched user. */
public class AfterChatTest extends AppTestCase {

    /**
     * Set by chat: me is the app's signed-in user and other is the calling user. waitReceived
     * reads other's inbox with other's token.
     */
    private LoginAns me, other;

    @Test
    public void afterThePeerHangsUpTheDateEndScreenPutsTheUserBackToWaiting() throws Exception {
        long sid = chat(0);
        // The other user ends the call through the backend, which should bring up the date end
        // screen.
        peer(c -> c.HangupCall(new HangupCallReq(other.getUid(), other.getToken(), me.getUid(), sid)));
        assertTrue(waitFor(() -> AFFacade.get().hasMediator("DateEndViewer") && host.find(R.id.seek_ended_btn_wait) != null));
        host.find(R.id.seek_ended_btn_wait).performClick();
        // A third user's GetRandomUser must find the app's user, which shows the wait button put
        // it back among the waiting users. Cancelling that call stops anything from ringing past
        // the test.
        LoginAns third = peerLogin("200000000000003");
        GetRandomUserAns found = waitForRandomUser(third);
        assertEquals(me.getUid(), found.getUser().getUid());
        ringing();
        peer(c -> c.CancelCall(new CancelCallReq(third.getUid(), third.getToken(), me.getUid(), found.getSession_id())));
        // The async seek receiver goes away once the third user cancels.
        assertTrue(waitFor(() -> !AFFacade.get().hasMediator(AFAsyncSeekReceiver.NAME)));
        settle();
    }

    @Test
    public void aTimedOutChatWithoutAdmireOffersSkipThatThePeerHearsAsADislike() throws Exception {
        // A 3 second chat time lets the chat time out within the test's waits. With no admire
        // pressed, the delay screen offers skip.
        long sid = chat(3);
        assertTrue(waitFor(() -> AFFacade.get().hasMediator("SeekDelayViewer") && host.find(R.id.seek_ended_delay_skip) != null));
        host.find(R.id.seek_ended_delay_skip).performClick();
        // The skip reaches the other user as a dislike that carries the chat's session id.
        Msg dislike = waitReceived(MType.MSG_DISLIKE);
        assertEquals(sid, dislike.getSession_id());
        assertTrue(waitFor(() -> !AFFacade.get().hasMediator("SeekEndedViewer")));
        settle();
    }

    @Test
    public void aTimedOutChatAfterAnAdmireOffersToSeekAgain() throws Exception {
        // A 6 second chat time, with admire pressed before it runs out, leads to the seek again
        // screen instead of skip.
        chat(6);
        host.find(R.id.rtc_seek_footer_btn_admire).performClick();
        waitReceived(MType.MSG_LIKE);
        assertTrue(waitFor(() -> AFFacade.get().hasMediator("SeekAgainViewer") && host.find(R.id.seek_ended_again_tap) != null));
        // The other user seeks too; seeking again from this screen matches them.
        peer(c -> c.Random10(new Random10Req(other.getUid(), other.getToken(), 0, 0, SexualType.MF, 0, 25, "en", true)));
        host.find(R.id.seek_ended_again_tap).performClick();
        // The first MSG_MATCHED in other's inbox must come from the app's user.
        Msg matched = waitReceived(MType.MSG_MATCHED, 0);
        assertEquals(me.getUid(), matched.getFrom_uid());
        // Offer index 1 skips the first peer channel offer, which came from the chat this test
        // started with.
        connectAndHangUp(matched.getSession_id(), 1);
        settle();
    }

    @Test
    public void reportingTheMatchedUserPostsTheReportAndSkipsThem() throws Exception {
        long sid = chat(0);
        // The report sheet is the latest dialog. Picking the fake reason makes the app post a
        // report naming the other user, and the test scans the backend's recorded posts for it.
        host.find(R.id.webrtc_match_header_report).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.dialog_report_fake).performClick();
        assertTrue(waitFor(() -> backend.posts.stream().anyMatch(p -> p.contains("report") && p.contains(other.getUid()))));
        // The report also skips the other user, which reaches them as a dislike for the same
        // session.
        assertEquals(sid, waitReceived(MType.MSG_DISLIKE).getSession_id());
        settle();
    }

    // ---------------------------------------------------------------------------------------

    /**
     * The app's user waits at home (tutorials seen); another user calls at random, the app
     * accepts and the chat connects over the peer channel. A positive duration (in seconds) stands
     * for a short chat time; otherwise the call's duration holds.
     */
    private long chat(int seconds) throws Exception {
        // The chat and call screens listen to a proximity sensor, so one is added before signing
        // in.
        addProximitySensor();
        TutorialData tutorial = AFFacade.getTutorialData();
        // All three tutorials are marked as seen before signIn, so the app starts at home without
        // them.
        tutorial.setDisplayTutorialHome(true);
        tutorial.setDisplayTutorialWaiting(true);
        tutorial.setDisplayTutorialSeeking(true);
        me = signIn();
        // Waits for the push client mediator before the other user logs in and calls.
        assertTrue(waitFor(() -> AFFacade.get().hasMediator("PushClient")));
        other = peerLogin("200000000000001");
        host.find(R.id.seek_button_wait).performClick();
        // Polls GetRandomUser as the other user until it returns the waiting app user. The answer
        // carries the call's session id, which the chat keeps from here on.
        GetRandomUserAns call = waitForRandomUser(other);
        ringing();
        if (seconds > 0) {
            // The chat time is shortened while the call still rings, before accept.
            AFFacade.getSessionRoom().setSeekDuration(seconds);
        }
        host.find(R.id.rtc_async_matched_btn_accept).performClick();
        long sid = call.getSession_id();
        waitReceived(MType.MSG_ACCEPT_CALL);
        // After accept, the app sends other an offer over the peer channel. The test answers it
        // with both media enabled, and counts the chat as connected once the header, the footer
        // and a remote video child are up.
        assertTrue(waitReceived(MType.MSG_PEER_CHANNEL).getPayload().contains("\"offer\""));
        String answer = "{\"type\":\"answer\",\"video\":\"kEnabled\",\"audio\":\"kEnabled\"}";
        peer(c -> c.PeerChannel(new PeerChannelReq(other.getUid(), other.getToken(), me.getUid(), sid, answer)));
        assertTrue(waitFor(() -> AFFacade.get().hasMediator("SeekHeaderViewer") && AFFacade.get().hasMediator("SeekFooterViewer")
                && ((ViewGroup) host.find(R.id.rtc_main_body_remote_container)).getChildCount() > 0));
        return sid;
    }

    /** The other user answers the app's offer, then hangs up once connected: the app is left idle. */
    private void connectAndHangUp(long sid, int offer) throws Exception {
        // Waits for the offer-th peer channel message, counting from zero, because an earlier chat
        // in the same test left its own offer in the inbox.
        waitReceived(MType.MSG_PEER_CHANNEL, offer);
        String answer = "{\"type\":\"answer\",\"video\":\"kEnabled\",\"audio\":\"kEnabled\"}";
        peer(c -> c.PeerChannel(new PeerChannelReq(other.getUid(), other.getToken(), me.getUid(), sid, answer)));
        // The session room must exist and report connected before the hang up, so the hang up ends
        // a connected chat.
        assertTrue(waitFor(() -> AFFacade.getSessionRoom() != null && AFFacade.getSessionRoom().isConnected()));
        peer(c -> c.HangupCall(new HangupCallReq(other.getUid(), other.getToken(), me.getUid(), sid)));
        assertTrue(waitFor(() -> AFFacade.get().hasMediator("DateEndViewer")));
    }

    private Msg waitReceived(MType type) {
        return waitReceived(type, 0);
    }

    /** The index-th message of a type waiting for the other user. */
    private Msg waitReceived(MType type, int index) {
        // A one element array lets the lambda hand the found message out, since captured locals
        // must be effectively final.
        Msg[] found = new Msg[1];
        // The type's name is the assertion message, so a timeout names the message that never
        // arrived.
        assertTrue(type.toString(), waitFor(() -> {
            try {
                int i = 0;
                // Each poll fetches other's whole inbox and counts only messages of the wanted
                // type. The index-th match is returned: for index 1, the first match is skipped
                // and the second one returned.
                for (Msg m : peer(c -> c.FetchMsgs(new FetchMsgsReq(other.getUid(), other.getToken()))).getMsgs()) {
                    if (m.getType() == type && i++ == index) {
                        found[0] = m;
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                // Wraps the checked exception so the lambda fits BooleanSupplier.
                throw new RuntimeException(e);
            }
        }));
        return found[0];
    }
}
