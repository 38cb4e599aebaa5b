/*
 * Robolectric tests of friend features against the local backend. befriend makes a mutual friend
 * at the backend and then signs the app in; each test then drives the chat, friend list or detail
 * screen and checks the app's friend data, the backend's state or what the peer received. Peer
 * logs in another user and opens a raw push connection on ports[2], and a daemon thread collects
 * every pushed Msg so that tests can poll received for a message type. Some tests point the app's
 * access server at a dead port with inputConfigFromString to force a failure, then back to
 * ports[1] to show a retry. The @After hook closes a leftover detail screen and ends any call, so
 * the next test starts idle.
 */
package com.x.dauglas.atfirstsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.session.AFCallSender;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.thrift.DelMsgsReq;
import com.x.dauglas.atfirstsight.thrift.FetchMsgsReq;
import com.x.dauglas.atfirstsight.thrift.GetFriendListReq;
import com.x.dauglas.atfirstsight.thrift.LikeReq;
import com.x.dauglas.atfirstsight.thrift.LoginAns;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.PeerChannelReq;
import com.x.dauglas.atfirstsight.thrift.Random10Req;
import com.x.dauglas.atfirstsight.thrift.RemoveFriendReq;
import com.x.dauglas.atfirstsight.thrift.ReportCallDurationReq;
import com.x.dauglas.atfirstsight.thrift.SexualType;
import com.x.dauglas.atfirstsight.thrift.UpdateUserInfoReq;
import com.x.dauglas.atfirstsight.views.chat.ChatViewer;
import com.x.dauglas.atfirstsight.views.chat.FriendDetailFragment;
import com.x.dauglas.atfirstsight.views.chat.FriendDetailViewer;
import com.x.dauglas.atfirstsight.views.session.SeekFooterViewer;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FriendsTest extends AppTestCase {

    /** Another user, with a push connection opened as the native client opens it. */
    static class Peer {
        final LoginAns login;
        /** The app user's session, when befriend made this peer its friend. */
        LoginAns me;
        /**
         * The list is synchronized because the reader thread appends while test threads read it.
         * received also locks it for its scan, since iterating a synchronized list has to be
         * locked by hand.
         */
        final List<Msg> pushes = Collections.synchronizedList(new ArrayList<Msg>());

        Peer(AppTestCase test, String facebookId) throws Exception {
            login = test.peerLogin(facebookId);
            Socket socket = new Socket("127.0.0.1", test.ports[2]);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The hello frame is a 4-byte big-endian length followed by the UTF-8 bytes of uid,
            // newline and device name. For uid "42" that is 2 + 1 + 11 = 14 bytes, so writeInt(14)
            // comes first.
            byte[] hello = (login.getUid() + "\npeer-device").getBytes(StandardCharsets.UTF_8);
            out.writeInt(hello.length);
            out.write(hello);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        // Each push uses the same length prefix and carries a Thrift
                        // binary-encoded Msg. readInt blocks until the next frame, and an end of
                        // stream or socket error ends the loop.
                        byte[] frame = new byte[in.readInt()];
                        in.readFully(frame);
                        Msg m = new Msg();
                        new TDeserializer(new TBinaryProtocol.Factory()).deserialize(m, frame);
                        pushes.add(m);
                    }
                } catch (Exception e) {
                    // closed with the backend
                }
            }, "peer-push");
            // The thread is a daemon so the blocked reader doesn't keep the JVM alive after the
            // tests.
            reader.setDaemon(true);
            reader.start();
        }

        String uid() {
            return login.getUid();
        }

        String token() {
            return login.getToken();
        }

        /** The last push of the type that reached this peer, or null. */
        Msg received(MType type) {
            synchronized (pushes) {
                // Scans from the end so that the newest matching push wins.
                for (int i = pushes.size() - 1; i >= 0; i--) if (pushes.get(i).getType() == type) return pushes.get(i);
            }
            return null;
        }
    }

    /**
     * A peer named Robin with an uploaded avatar, made the app user's friend by a mutual like at the
     * backend before the app resumes its stored session; the app's friend pull on resume lists the
     * peer. Peer.me is the app user's session.
     */
    static Peer befriend(AppTestCase test) throws Exception {
        // This login is the app user's account at the backend, chosen by the facebook.id system
        // property. The likes below are made on it, and peer.me later holds the app's own session.
        LoginAns me = test.peerLogin(System.getProperty("facebook.id", "100000000000001"));
        Peer peer = new Peer(test, "100000000000777");
        UpdateUserInfoReq info = new UpdateUserInfoReq(peer.uid(), peer.token());
        info.setNickname("Robin");
        // The avatar is uploaded first because the update needs its url_base.
        info.setAvatar(uploadAvatar(test, peer));
        test.peer(c -> c.UpdateUserInfo(info));
        // The likes go both ways, which makes the two friends at the backend. The last argument is
        // 0 here, where the push test passes a chat's session id.
        test.peer(c -> c.Like(new LikeReq(peer.uid(), peer.token(), me.getUid(), 0)));
        test.peer(c -> c.Like(new LikeReq(me.getUid(), me.getToken(), peer.uid(), 0)));
        // The app's earlier session took the pushes about it.
        List<Long> ids = new ArrayList<Long>();
        // Every stored message id for the app user is collected and deleted in one call.
        for (Msg m : test.peer(c -> c.FetchMsgs(new FetchMsgsReq(me.getUid(), me.getToken()))).getMsgs()) ids.add(m.getMsg_id());
        test.peer(c -> c.DelMsgs(new DelMsgsReq(me.getUid(), me.getToken(), ids)));
        peer.me = test.signIn();
        // Both the list photo and the stored friend are awaited, so callers can open the detail or
        // the chat at once.
        assertTrue(test.waitFor(() -> test.host.find(R.id.friend_list_front_photo) != null
                && AFFacade.getFriendData().getFriend(peer.uid()) != null));
        return peer;
    }

    /** Uploads a picture as the peer's avatar, as the app's upload does; returns its url_base. */
    private static String uploadAvatar(AppTestCase test, Peer peer) throws Exception {
        // A blank 320x320 RGB image is JPEG-encoded in memory.
        BufferedImage image = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + test.ports[0] + "/upload/avatar").openConnection();
        conn.setDoOutput(true);
        // The multipart body is written by hand with boundary XyZ: the uid and token fields, then
        // the image part, then the closing boundary with trailing dashes.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = conn.getOutputStream()) {
            for (String[] field : new String[][]{{"uid", peer.uid()}, {"token", peer.token()}}) {
                out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            out.write("--XyZ\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.jpg\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.write(jpeg.toByteArray());
            out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // url_base is pulled from the JSON reply with a regex and the first match is returned.
        // assertTrue fails the test if the reply has none.
        Matcher m = Pattern.compile("\"url_base\":\"([^\"]+)\"").matcher(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Opens the friend's detail screen from the avatar in the friend list. */
    private void openDetail() {
        host.find(R.id.friend_list_front_photo).performClick();
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(FriendDetailViewer.NAME) && host.find(R.id.friend_detail_btn_delete) != null));
    }

    private void confirmSheet(int button) {
        // Clicks a button in the dialog shown last, such as the sheet opened by delete, so it has
        // to run after that dialog appears.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Opens the chat with the (only) friend by a tap on its row in the friend list. */
    private void openChat() {
        ListView list = (ListView) host.find(R.id.friend_list_swipe);
        View row = list.getChildAt(0);
        // A tap is sent as a DOWN then an UP at the centre of the first visible row, 50 ms apart.
        // For example, a row 400 wide with top 0 and height 100 gives x = 200 and y = 50.
        // getChildAt(0) assumes at least one row has been laid out.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(ChatViewer.NAME) && host.find(R.id.chat_btn_send) != null));
    }

    /** A loopback port nothing listens on: the access server is out of reach. */
    private static int deadPort() throws Exception {
        // Binding port 0 lets the system pick a free port. The socket closes when the try ends, so
        // nothing listens on that port and connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private boolean shown(int id) {
        View view = host.find(id);
        // isShown is true only when the view and all its ancestors are visible.
        return view != null && view.isShown();
    }

    @Test
    public void aMessageThatFailedIsResentByATapOnItsFailureMark() throws Exception {
        Peer peer = befriend(this);
        openChat();
        // The access server can't be reached while the message goes out.
        AFFacade.getAccountData().inputConfigFromString("access.0.port=" + deadPort());
        ((EditText) host.find(R.id.chat_edit_input)).setText("see you at 8");
        host.find(R.id.chat_btn_send).performClick();
        // The failure mark shows once the send has failed.
        assertTrue(waitFor(() -> shown(R.id.chat_msg_local_text_failure)));
        // Restoring ports[1] before the mark is tapped lets the resend get through.
        AFFacade.getAccountData().inputConfigFromString("access.0.port=" + ports[1]);
        host.find(R.id.chat_msg_local_text_failure).performClick();
        assertTrue(waitFor(() -> peer.received(MType.MSG_CHAT) != null));
        assertTrue(peer.received(MType.MSG_CHAT).getPayload().contains("see you at 8"));
        // After a successful resend, the mark is hidden again.
        assertTrue(waitFor(() -> !shown(R.id.chat_msg_local_text_failure)));
    }

    @Test
    public void friendDetailShowsTheBackendIntimacyTheLargeAvatarAndStatistics() throws Exception {
        Peer peer = befriend(this);
        LoginAns me = peer.me;
        // Three minutes of voice calls since the list was pulled: intimacy 3 at the backend.
        peer(c -> c.ReportCallDuration(new ReportCallDurationReq(peer.uid(), peer.token(), me.getUid(), 1, 180, false)));
        openDetail();
        assertTrue(waitFor(() -> ((TextView) host.find(R.id.friend_detail_intimacy_text)).getText().toString().endsWith(":3")));
        AFEntityFriend friend = AFFacade.getFriendData().getFriend(peer.uid());
        // The stored audio duration equals the reported 180 seconds, so opening the detail
        // refreshed the friend from the backend. The large photo file exists and is not empty.
        assertEquals(180, friend.getAudioDuration());
        assertTrue(new File(friend.getLargeFile()).length() > 0);
        assertTrue(host.texts().contains("Robin"));

        // Opened again, with the large photo on disk, it shows the backend's current score.
        host.find(R.id.friend_detail_btn_close).performClick();
        assertTrue(waitFor(() -> !AFFacade.get().hasMediator(FriendDetailViewer.NAME)));
        // Another 120 seconds brings the total to 300 seconds, and the expected score to 5.
        peer(c -> c.ReportCallDuration(new ReportCallDurationReq(peer.uid(), peer.token(), me.getUid(), 2, 120, false)));
        openDetail();
        assertTrue(waitFor(() -> ((TextView) host.find(R.id.friend_detail_intimacy_text)).getText().toString().endsWith(":5")));

        // Its statistics: friends since just now.
        host.find(R.id.friend_detail_btn_statistics).performClick();
        assertTrue(waitFor(() -> host.find(R.id.friend_detail_statistics_days) != null));
        // The text reads "0 day" because the friendship was made during this test.
        assertEquals("0 day", ((TextView) host.find(R.id.friend_detail_statistics_days)).getText().toString());
    }

    @Test
    public void aFriendsNewPhotoShowsInTheFriendList() throws Exception {
        Peer peer = befriend(this);
        // The thumbnail path from before the change is kept so the wait can tell when the friend
        // record is replaced.
        String before = AFFacade.getFriendData().getFriend(peer.uid()).getThumbFile();
        UpdateUserInfoReq info = new UpdateUserInfoReq(peer.uid(), peer.token());
        // A new upload gives a new url_base, so the friend's avatar differs from the one befriend
        // set.
        info.setAvatar(uploadAvatar(this, peer));
        peer(c -> c.UpdateUserInfo(info));
        assertTrue(waitFor(() -> !before.equals(AFFacade.getFriendData().getFriend(peer.uid()).getThumbFile())));
        String thumb = AFFacade.getFriendData().getFriend(peer.uid()).getThumbFile();
        // The shown image must be a bitmap decoded from the new path, checked through
        // Robolectric's shadow bitmap.
        assertTrue(waitFor(() -> {
            Drawable shown = ((ImageView) host.find(R.id.friend_list_front_photo)).getDrawable();
            return shown instanceof BitmapDrawable && thumb.equals(shadowOf(((BitmapDrawable) shown).getBitmap()).getCreatedFromPath());
        }));
    }

    @Test
    public void aFriendsNewPhotoWhoseThumbnailCannotBeSavedStillUpdatesTheFriend() throws Exception {
        Peer peer = befriend(this);
        String before = AFFacade.getFriendData().getFriend(peer.uid()).getThumbFile();
        UpdateUserInfoReq info = new UpdateUserInfoReq(peer.uid(), peer.token());
        info.setAvatar(uploadAvatar(this, peer));
        // A folder where the thumbnail goes: saving it fails on every try.
        assertTrue(new File(AFFriendData.buildAvatarPath(peer.uid(), info.getAvatar() + "thumbnail.jpg")).mkdirs());
        peer(c -> c.UpdateUserInfo(info));
        // The friend's thumbnail path still changes, so a failed save does not block the profile
        // update.
        assertTrue(waitFor(() -> !before.equals(AFFacade.getFriendData().getFriend(peer.uid()).getThumbFile())));
    }

    @Test
    public void unmatchRemovesTheFriendAtTheBackendAndTellsThePeer() throws Exception {
        Peer peer = befriend(this);
        LoginAns me = peer.me;
        openDetail();
        host.find(R.id.friend_detail_btn_delete).performClick();
        // Confirms the delete with the yes button of the sheet.
        confirmSheet(R.id.dialog_callback_yes);
        assertTrue(waitFor(() -> peer.received(MType.MSG_BE_REMOVED) != null));
        assertEquals(me.getUid(), peer.received(MType.MSG_BE_REMOVED).getFrom_uid());
        // The peer's friend list at the backend is empty, so the removal reached the backend as
        // well as the peer.
        assertTrue(peer(c -> c.GetFriendList(new GetFriendListReq(peer.uid(), peer.token(), 0))).getFriends().isEmpty());
        assertNull(AFFacade.getFriendData().getFriend(peer.uid()));
    }

    @Test
    public void anUnmatchMadeWhileTheBackendIsDownIsSentOnceItIsBack() throws Exception {
        Peer peer = befriend(this);
        openDetail();
        AFFacade.getAccountData().inputConfigFromString("access.0.port=" + deadPort());
        host.find(R.id.friend_detail_btn_delete).performClick();
        confirmSheet(R.id.dialog_callback_yes);
        // Gone here at once; the backend hears of it when it can be reached again.
        assertTrue(waitFor(() -> AFFacade.getFriendData().getFriend(peer.uid()) == null));
        // About 2.5 seconds of app time pass with the backend unreachable, and the peer must still
        // have no removal push.
        host.step(2500);
        assertNull(peer.received(MType.MSG_BE_REMOVED));
        // Once the port is restored, the held removal goes out with no further user action.
        AFFacade.getAccountData().inputConfigFromString("access.0.port=" + ports[1]);
        assertTrue(waitFor(() -> peer.received(MType.MSG_BE_REMOVED) != null));
    }

    @Test
    public void aRemovalByTheFriendMarksTheDetailOpenFromTheChatUnmatched() throws Exception {
        Peer peer = befriend(this);
        LoginAns me = peer.me;
        openChat();
        assertTrue(waitFor(() -> shown(R.id.chat_ic_friend)));
        host.find(R.id.chat_ic_friend).performClick();
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(FriendDetailViewer.NAME) && shown(R.id.friend_detail_btn_delete)));
        // The removal is made by the peer at the backend while the detail opened from the chat is
        // on screen.
        peer(c -> c.RemoveFriend(new RemoveFriendReq(peer.uid(), peer.token(), me.getUid())));
        assertTrue(waitFor(() -> shown(R.id.friend_detail_layout_delete)));
        assertTrue(host.texts().contains("Robin is no longer your friend."));
        // All three actions are disabled once the friend is gone.
        for (int id : new int[]{R.id.friend_detail_btn_report, R.id.friend_detail_btn_delete, R.id.friend_detail_btn_clear_conversation}) {
            assertFalse(host.find(id).isEnabled());
        }
    }

    @Test
    public void reportingAFriendPostsTheReportForm() throws Exception {
        Peer peer = befriend(this);
        LoginAns me = peer.me;
        openDetail();
        host.find(R.id.friend_detail_btn_report).performClick();
        TextView reason = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_report_fake);
        // The label of the chosen reason is what the form has to carry as report[reason].
        String label = reason.getText().toString();
        reason.performClick();
        assertTrue(waitFor(() -> reportPost() != null));
        // The post is URL-decoded before matching, since the bracketed field names and the label
        // are encoded in it.
        String post = URLDecoder.decode(reportPost(), "UTF-8");
        assertTrue(post, post.contains("report[reported_by]=" + me.getUid()));
        assertTrue(post, post.contains("report[report_who]=" + peer.uid()));
        assertTrue(post, post.contains("report[reason]=" + label));
    }

    private String reportPost() {
        // Returns the first recorded request to /report, or null until it arrives, so waitFor can
        // poll it.
        for (String p : backend.posts) if (p.startsWith("/report?")) return p;
        return null;
    }

    @Test
    public void friendPushesAddUpdateAndRemoveTheFriend() throws Exception {
        addProximitySensor();
        AFFacade.getTutorialData().setDisplayTutorialHome(true);
        AFFacade.getTutorialData().setDisplayTutorialSeeking(true);
        LoginAns me = signIn();
        // Waiting for the PushClient mediator makes sure the app can take pushes before the chat
        // begins.
        assertTrue(waitFor(() -> AFFacade.get().hasMediator("PushClient")));
        Peer peer = new Peer(this, "100000000000777");
        // A random chat with the peer, in which the app's user admires first.
        peer(c -> c.Random10(new Random10Req(peer.uid(), peer.token(), 0, 0, SexualType.MF, 0, 25, "en", true)));
        host.find(R.id.seek_button_seek).performClick();
        assertTrue(waitFor(() -> peer.received(MType.MSG_PEER_CHANNEL) != null));
        // The session id from the peer-channel push ties the answer and the later like to this
        // chat.
        long sid = peer.received(MType.MSG_PEER_CHANNEL).getSession_id();
        // The peer's answer on the channel completes the connection.
        peer(c -> c.PeerChannel(new PeerChannelReq(peer.uid(), peer.token(), me.getUid(), sid, "{\"type\":\"answer\",\"video\":\"kEnabled\",\"audio\":\"kEnabled\"}")));
        // Connected, the chat keeps the peer's profile as a friend to be.
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(SeekFooterViewer.NAME) && host.find(R.id.rtc_seek_footer_btn_admire) != null
                && AFFacade.getFriendData().getUser(me.getUid(), peer.uid()) != null));
        host.find(R.id.rtc_seek_footer_btn_admire).performClick();
        assertTrue(waitFor(() -> peer.received(MType.MSG_LIKE) != null));
        // The peer's like back makes them friends: MSG_NEW_FRIEND makes the app store the friend.
        peer(c -> c.Like(new LikeReq(peer.uid(), peer.token(), me.getUid(), sid)));
        assertTrue(waitFor(() -> AFFacade.getFriendData().getFriend(peer.uid()) != null));
        // A profile change reaches the friend as MSG_FRIEND_PROFILE_CHANGED.
        UpdateUserInfoReq info = new UpdateUserInfoReq(peer.uid(), peer.token());
        info.setNickname("Robin");
        info.setBio("likes jazz");
        peer(c -> c.UpdateUserInfo(info));
        // The bio is polled because it arrives by push; the nickname came in the same update.
        assertTrue(waitFor(() -> "likes jazz".equals(AFFacade.getFriendData().getFriend(peer.uid()).getBio())));
        assertEquals("Robin", AFFacade.getFriendData().getFriend(peer.uid()).getNickname());
        // The peer unmatches: MSG_BE_REMOVED deletes the friend.
        peer(c -> c.RemoveFriend(new RemoveFriendReq(peer.uid(), peer.token(), me.getUid())));
        assertTrue(waitFor(() -> AFFacade.getFriendData().getFriend(peer.uid()) == null));
    }

    /** Ends a call or chat still ringing or running, so that its threads and state don't outlive the test. */
    static void endCall(AppTestCase test) {
        // A call still being placed is interrupted by notification.
        if (AFFacade.get().hasMediator(AFCallSender.NAME)) {
            AFFacade.get().sendNotification("CallOutInterrupt");
        }
        AFSessionRoom room = AFFacade.getSessionRoom();
        // A running room is hung up asynchronously, and the wait blocks until it stops. The wait's
        // result is not asserted.
        if (room != null && room.isRunning()) {
            AFFacade.get().sendAsyncNotification("SESSION_HANGUP", null, "exit");
            test.waitFor(() -> !room.isRunning());
        }
        // The state machine is set back to idle whatever was running before.
        AFStateHandler.changeTo(new AFIdleHandler());
    }

    /** Closes a detail screen left open (its entity is kept in a static) and ends a chat left running. */
    @After
    public void closeLeftScreens() {
        if (AFFacade.get().hasMediator(FriendDetailViewer.NAME)) {
            FriendDetailFragment.cancel(false);
        }
        endCall(this);
    }
}
