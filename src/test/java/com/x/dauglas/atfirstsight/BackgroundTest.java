/*
 * Exercises the app's work outside its screens: the boot receiver and notification service, push,
 * stored background jobs, routing of pushed chats, resending and pulling messages, statistics
 * uploads and location updates. Each test signs in, then acts as another backend user through peer
 * or on the app's service and activity through the host. It then polls the app's database, its
 * facade, or the backend's lists and recorded posts. The private helpers wrap peer calls or
 * database queries in RuntimeException so they fit inside waitFor conditions. listen registers a
 * throwaway mediator that records notifications from the moment it is added.
 */
package com.x.dauglas.atfirstsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.services.notification.AFNotificationService;
import com.x.dauglas.atfirstsight.services.notification.PushClient;
import com.x.dauglas.atfirstsight.thrift.FetchMsgsReq;
import com.x.dauglas.atfirstsight.thrift.GetFriendListReq;
import com.x.dauglas.atfirstsight.thrift.JoinQRAutoMatchReq;
import com.x.dauglas.atfirstsight.thrift.LoginAns;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.SendMsgReq;
import com.x.dauglas.atfirstsight.thrift.SexualType;
import com.x.dauglas.atfirstsight.thrift.UserInfo;

import org.junit.Test;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Boot, the service and push, background jobs, push routing, message repair, statistics, GPS. */
public class BackgroundTest extends AppTestCase {

    @Test
    public void bootStartsTheServiceWhichConnectsToPush() throws Exception {
        signIn();
        // The device restarts: the service and its push client are gone.
        host.service.destroy();
        // With the service destroyed, the push client mediator is gone too, and no service start
        // is queued yet.
        assertFalse(AFFacade.get().hasMediator(PushClient.NAME));
        assertNull(shadowOf(host.app).peekNextStartedService());
        // The boot broadcast is delivered on the main looper, so the looper is idled before
        // reading which service the receiver started.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host.app).getNextStartedService();
        assertNotNull(started);
        assertEquals(AFNotificationService.class.getName(), started.getComponent().getClassName());
        // The host runs the service's start command with the intent the receiver sent, and the
        // test then waits for push to connect again.
        host.service.withIntent(started).startCommand(0, 100);
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(PushClient.NAME)));
    }

    @Test
    public void aPeersChatIsPushedToTheServiceAndStored() throws Exception {
        LoginAns me = signIn();
        LoginAns peer = peerLogin("200000000000002");
        // The login's pull is over: only the push brings it.
        assertTrue(chatUntil(peer, me.getUid(), "hello by push", () -> !received(me.getUid(), peer.getUid()).isEmpty()));
        assertTrue(received(me.getUid(), peer.getUid()).get(0).getMessage().contains("hello by push"));
    }

    @Test
    public void aFriendRemovalJobRunsInTheServiceThroughTheAidl() throws Exception {
        LoginAns me = signIn();
        LoginAns peer = peerLogin("200000000000003");
        // Both users join the same QR auto match, and the count of one confirms they became
        // friends before the removal.
        befriend(me, peer);
        assertEquals(1, friends(peer).size());
        // The removal job is started by notification with the peer's uid. The friend list is then
        // read at the backend as the peer.
        AFFacade.get().sendNotification("JOB_FRIEND_SEND_REMOVE", peer.getUid());
        assertTrue(waitFor(() -> friends(peer).isEmpty()));
        // The row goes once the backend confirmed it.
        assertTrue(waitFor(() -> AFFacade.getJobData().hasCode("JOB_FRIEND_SEND_REMOVE") == -1));
    }

    @Test
    public void storedJobsAreReplayedWhenTheServiceRestarts() throws Exception {
        LoginAns me = signIn();
        LoginAns peer = peerLogin("200000000000004");
        befriend(me, peer);
        // The service stops with a removal stored but not yet executed, and is started again.
        host.service.destroy();
        // The job's JSON holds the uid, token and target uid. It is stored while the service is
        // down, so only a replay when the service starts can run it.
        AFFacade.getJobData().put("JOB_FRIEND_SEND_REMOVE", "{\"uid\":\"" + me.getUid() + "\",\"token\":\""
                + me.getToken() + "\",\"targetUID\":\"" + peer.getUid() + "\"}");
        // Starting the service again must replay the stored job, which the friend list emptying
        // shows.
        host.service.startCommand(0, 100);
        assertTrue(waitFor(() -> friends(peer).isEmpty()));
    }

    @Test
    public void aChatPushGoesToTheStateHandlerWhileRunningAndToANotificationInTheBackground() throws Exception {
        // The 9 PM reminder posts under the same notification id; this user has it switched off.
        AFFacade.getAccountData().set9PMDisable(true);
        LoginAns me = signIn();
        LoginAns peer = peerLogin("200000000000005");
        // The listener is added before any chat, so heard counts only the pushes that follow.
        List<String> heard = listen("msg_recv");
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Pushed while the activity is resumed.
        assertTrue(chatUntil(peer, me.getUid(), "while running", () -> heard.size() == 1));
        assertEquals(null, shadowOf(notifications).getNotification(AFFacade.ID_NOTIFICATION));

        host.activity.pause();
        // In the background the same kind of push posts the system notification instead. After a
        // short step, heard still holds one entry, while the database holds both messages.
        chat(peer, me.getUid(), "in background");
        assertTrue(waitFor(() -> shadowOf(notifications).getNotification(AFFacade.ID_NOTIFICATION) != null));
        host.step(500);
        assertEquals(1, heard.size());
        assertTrue(received(me.getUid(), peer.getUid()).size() >= 2);
        host.activity.resume();
    }

    @Test
    public void anInterruptedSendIsResentAndPulledMessagesAreDeletedRemotely() throws Exception {
        LoginAns peer = peerLogin("200000000000006");
        // Logs in the Facebook user that signIn will use, only to learn its uid, so the unsent
        // message can be stored for that account before the launch.
        String uid = peerLogin(System.getProperty("facebook.id", "100000000000001")).getUid();
        // A message whose send was cut off in an earlier run.
        AFFacade.getAccountData().setUID(uid);
        MessageData messages = AFFacade.getMessageData();
        // Selecting the peer as the current friend makes the pending message go to them.
        AFFacade.getFriendData().select(peer.getUid());
        messages.addPendingMessage(MessageData.MsgContentType.kTEXT, "sent late");
        AFEntityMessageHistory unsent = messages.getNeedSendMessage().get(0);
        // Beginning the send without finishing it leaves the row mid-send.
        messages.beginSendMessage(unsent);
        // And one the peer sent while the app was away.
        chat(peer, uid, "kept on the server");

        LoginAns me = signIn();
        // The resume marks the send failed and readies a sender; the resend tap sends it.
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(String.valueOf(unsent.getMd5()))));
        assertEquals(1, sent(me, MessageData.SendFlags.kFAILURE));
        // msg_resend is the notification a resend tap sends, and it must deliver the text to the
        // peer's inbox.
        AFFacade.get().sendNotification("msg_resend");
        assertTrue(waitFor(() -> inbox(peer).size() == 1));
        assertTrue(inbox(peer).get(0).getPayload().contains("sent late"));
        // Exactly one of the account's own rows ends marked success.
        assertTrue(waitFor(() -> sent(me, MessageData.SendFlags.kSUCCESS) == 1));

        // The pulled message is stored and deleted at the backend.
        assertTrue(waitFor(() -> received(me.getUid(), peer.getUid()).size() == 1));
        // The app's pull stores the peer's message and deletes it at the backend, which leaves the
        // app user's inbox empty.
        assertTrue(waitFor(() -> inbox(me).isEmpty()));
    }

    @Test
    public void theLaunchStatisticIsUploadedSigned() throws Exception {
        signIn();
        // Statistics reach the backend as posts starting with /stat?. The first must be command 0
        // for the signed-in uid and carry nonce and signature parameters.
        assertTrue(waitFor(() -> posts("/stat?").size() >= 1));
        String post = posts("/stat?").get(0);
        assertTrue(post.contains("cmd=0&uid=" + AFFacade.getAccountData().getUID() + "&"));
        assertTrue(post.contains("&nonce=") && post.contains("&signature="));
    }

    @Test
    public void aReturnWithinHalfAnHourReportsNoSecondLaunch() throws Exception {
        signIn();
        assertTrue(waitFor(() -> posts("/stat?cmd=0&").size() == 1));
        // The stop and restart happen right after the first report. After two seconds of stepping,
        // there is still only one cmd=0 post.
        host.activity.pause().stop();
        host.activity.restart().start().resume();
        host.step(2000);
        assertEquals(1, posts("/stat?cmd=0&").size());
    }

    @Test
    public void aLocationUpdateIsStoredForTheAccount() throws Exception {
        signIn();
        LocationManager manager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.7128);
        location.setLongitude(-74.006);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        AFAccountData account = AFFacade.getAccountData();
        // The coordinates are compared as exact doubles, so the account must keep the location's
        // values unchanged.
        assertTrue(waitFor(() -> account.getLatitude() == 40.7128 && account.getLongitude() == -74.006));
    }

    // ============ helpers

    private void chat(LoginAns from, String to, String text) {
        try {
            // The message is a JSON body with type 0 and the text. The text is repeated as its own
            // field, and System.nanoTime gives each send a distinct value.
            peer(c -> c.SendMsg(new SendMsgReq(from.getUid(), from.getToken(), to,
                    "{\"type\":0,\"content\":\"" + text + "\"}", text, System.nanoTime(), MType.MSG_CHAT)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the chat again each second until done holds: one sent before the push connection is up
     * waits in the backend's inbox.
     */
    private boolean chatUntil(LoginAns from, String to, String text, BooleanSupplier done) {
        // last holds when the chat was last sent and starts at zero, so the first poll sends at
        // once. The time check sends at most once a second, while done is checked on every poll.
        long[] last = {0};
        return waitFor(() -> {
            if (System.currentTimeMillis() - last[0] > 1000) {
                last[0] = System.currentTimeMillis();
                chat(from, to, text);
            }
            return done.getAsBoolean();
        });
    }

    private List<AFEntityMessageHistory> received(String uid, String from) {
        try {
            // Returns the rows this account received from that friend, that is, every row not
            // owned by the user; a null result becomes an empty list.
            List<AFEntityMessageHistory> list = AFFacade.getDB().findAll(Selector.from(AFEntityMessageHistory.class)
                    .where("UID", "==", uid).and("friendUID", "==", from).and("own", "!=", MessageData.MsgOwnType.kME.ordinal()));
            return list == null ? new ArrayList<>() : list;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private int sent(LoginAns me, MessageData.SendFlags flags) {
        try {
            // Counts the account's own rows with the given send flag. The query compares ownership
            // and flags as enum ordinals.
            List<AFEntityMessageHistory> list = AFFacade.getDB().findAll(Selector.from(AFEntityMessageHistory.class)
                    .where("UID", "==", me.getUid()).and("own", "==", MessageData.MsgOwnType.kME.ordinal())
                    .and("sendFlags", "==", flags.ordinal()));
            return list == null ? 0 : list.size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private List<Msg> inbox(LoginAns user) {
        try {
            // Reads the user's inbox at the backend, where the app's sent messages and not yet
            // pulled ones show up.
            return peer(c -> c.FetchMsgs(new FetchMsgsReq(user.getUid(), user.getToken()))).getMsgs();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void befriend(LoginAns a, LoginAns b) throws Exception {
        for (LoginAns u : new LoginAns[]{a, b}) {
            // Both users join the same auto match entry with the same school, one after the other.
            peer(c -> c.JoinQRAutoMatch(new JoinQRAutoMatchReq(u.getUid(), u.getToken(), "test", 1, SexualType.MF, "Test School", true)));
        }
    }

    private List<UserInfo> friends(LoginAns user) {
        try {
            return peer(c -> c.GetFriendList(new GetFriendListReq(user.getUid(), user.getToken(), 0))).getFriends();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private List<String> posts(String prefix) {
        List<String> ret = new ArrayList<>();
        // Keeps the backend's recorded posts that start with the prefix, in the order they were
        // recorded.
        for (String p : backend.posts) if (p.startsWith(prefix)) ret.add(p);
        return ret;
    }

    /** The notifications of that name from here on, as an observer in the app's facade hears them. */
    private static List<String> listen(String name) {
        // A synchronized list, so the mediator can append to it from whatever thread sends the
        // notification while the test reads it.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // The name is made from the notification name, and the mediator has no view component. It
        // only records the name of each notification it hears.
        AFFacade.get().registerMediator(new Mediator("test-" + name, null) {
            @Override
            public String[] listNotificationInterests() {
                return new String[]{name};
            }

            @Override
            public void handleNotification(INotification n) {
                heard.add(n.getName());
            }
        });
        return heard;
    }
}
