/*
 * Exercises friend sync and chat end to end: the app runs under Robolectric while a peer account
 * is logged in, befriended and driven through direct peer requests. befriendAndSignIn makes the
 * two accounts like each other and signs the app in, and openChat then taps through to the chat
 * screen. connectPush opens the peer's own push socket, so messages the app sends can be read back
 * from pushed as decoded Msg frames. Images are made in memory by jpeg, sent over HTTP by upload
 * and checked by reading them back from their URL base. MediaStoreStandIn supplies the album rows,
 * and pendingCount reads message rows straight from the database.
 */
package com.x.dauglas.atfirstsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.items.AFAlbumItem;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.main.models.message.MessageReceiver;
import com.x.dauglas.atfirstsight.thrift.DeferredDeleteAccountReq;
import com.x.dauglas.atfirstsight.thrift.DelMsgsReq;
import com.x.dauglas.atfirstsight.thrift.FetchMsgsReq;
import com.x.dauglas.atfirstsight.thrift.LikeReq;
import com.x.dauglas.atfirstsight.thrift.LoginAns;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.SendMsgReq;
import com.x.dauglas.atfirstsight.thrift.TypingReq;
import com.x.dauglas.atfirstsight.thrift.UpdateUserInfoReq;
import com.x.dauglas.atfirstsight.views.chat.ChatViewer;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Friends and chat: the app's user and a peer are friends at the backend stand-in;
 * the peer's side is seen through its push connection and answered through peer calls.
 */
public class ChatTest extends AppTestCase {

    /**
     * Set by befriendAndSignIn; its uid and token sign every request made on the peer's behalf.
     */
    private LoginAns friend;
    /**
     * Opened only by connectPush, so it stays null in tests that never call it, hence the null
     * check in closePush.
     */
    private Socket push;
    /**
     * The reader thread appends and the test thread scans, so every access locks on this list.
     */
    private final List<Msg> pushed = new ArrayList<>();

    @After
    public void closePush() throws IOException {
        // Closing the socket makes the reader's blocking readInt throw, which ends that thread.
        if (push != null) push.close();
    }

    @Test
    public void friendSyncListsTheBackendFriendAndOpensItsChat() throws Exception {
        befriendAndSignIn();
        assertEquals("Pat", AFFacade.getFriendData().getFriend(friend.getUid()).getNickname());
        // The friend's avatar is downloaded after the list.
        assertTrue(waitFor(() -> new File(AFFacade.getFriendData().getFriend(friend.getUid()).getAvatarFile()).length() > 0));
        ListView list = openChat();
        // Exactly one row: the single friend made by befriendAndSignIn.
        assertEquals(1, list.getCount());
        assertEquals("Pat", ((TextView) list.getChildAt(0).findViewById(R.id.friend_list_front_name)).getText().toString());
        assertEquals("Pat", ((TextView) host.find(R.id.chat_button_back)).getText().toString());
    }

    @Test
    public void friendSyncPullsEveryPageTheBackendCounts() throws Exception {
        // The app's own login id comes from a system property with this default; befriendAndSignIn
        // looks it up the same way.
        LoginAns me = peerLogin(System.getProperty("facebook.id", "100000000000001"));
        List<String> friends = new ArrayList<>();
        // 21 mutual likes, one more than the page size of 20, so the sync must also fetch a second
        // page holding one friend.
        for (int i = 0; i < 21; i++) {
            // Suffixes run from 10 to 30, giving 21 distinct login ids.
            LoginAns p = peerLogin("3000000000000" + (10 + i));
            peer(c -> c.Like(new LikeReq(me.getUid(), me.getToken(), p.getUid(), 1)));
            peer(c -> c.Like(new LikeReq(p.getUid(), p.getToken(), me.getUid(), 1)));
            friends.add(p.getUid());
        }
        // The friend pushes were taken by another device: only the sync brings the 21 friends,
        // which the backend pages by 20.
        List<Long> ids = new ArrayList<>();
        // Collects the id of every queued message for the app's user and deletes them all, leaving
        // the sync as the only way the friends arrive.
        for (Msg m : peer(c -> c.FetchMsgs(new FetchMsgsReq(me.getUid(), me.getToken()))).getMsgs()) ids.add(m.getMsg_id());
        peer(c -> c.DelMsgs(new DelMsgsReq(me.getUid(), me.getToken(), ids)));
        signIn();
        // Every one of the 21 uids must be known, including the one from the second page.
        assertTrue(waitFor(() -> friends.stream().allMatch(uid -> AFFacade.getFriendData().getFriend(uid) != null)));
    }

    @Test
    public void sentTextAndTypingReachThePeer() throws Exception {
        befriendAndSignIn();
        openChat();
        connectPush();
        EditText input = (EditText) host.find(R.id.chat_edit_input);
        input.requestFocus();
        input.setText("hello there");
        // The input row keeps its full height of 50 dp, with no video session before the chat.
        int full = (int) (50 * host.app.getResources().getDisplayMetrics().density + 0.5f);
        assertTrue(host.find(R.id.chat_edit_input_layout).getLayoutParams().height >= full);
        // Typing into the field alone must push MSG_TYPING with stop false before anything is
        // sent.
        assertTrue(waitFor(() -> pushedOf(MType.MSG_TYPING) != null));
        assertEquals(false, new JSONObject(pushedOf(MType.MSG_TYPING).getPayload()).getBoolean("stop"));
        host.find(R.id.chat_btn_send).performClick();
        assertTrue(waitFor(() -> pushedOf(MType.MSG_CHAT) != null));
        JSONObject payload = new JSONObject(pushedOf(MType.MSG_CHAT).getPayload());
        // Type 0 is plain text; the other tests expect 1 for YO, 2 for pictures and 3 for
        // stickers.
        assertEquals(0, payload.getInt("type"));
        assertEquals("hello there", payload.getString("content"));
        // The message counts as sent only once its send flag turns to kSUCCESS.
        assertTrue(waitFor(() -> lastMessage().getSendFlags() == MessageData.SendFlags.kSUCCESS.ordinal()));

        // The peer's typing shows as a typing row until it stops.
        String me = AFFacade.getAccountData().getUID();
        // The last argument is stop: false makes the typing row appear, and true below removes it.
        peer(c -> c.Typing(new TypingReq(friend.getUid(), friend.getToken(), me, false)));
        assertTrue(waitFor(() -> AFFacade.getMessageData().getTypingEntity() != null));
        assertEquals(MessageData.MsgContentType.kTYPING.ordinal(), AFFacade.getMessageData().getTypingEntity().getType());
        peer(c -> c.Typing(new TypingReq(friend.getUid(), friend.getToken(), me, true)));
        assertTrue(waitFor(() -> AFFacade.getMessageData().getTypingEntity() == null));
    }

    @Test
    public void aTextTheBackendRefusesIsMarkedFailed() throws Exception {
        befriendAndSignIn();
        openChat();
        // The friend's account is gone at the backend: SendMsg answers NotFound.
        peer(c -> c.DeferredDeleteAccount(new DeferredDeleteAccountReq(friend.getUid(), friend.getToken(), 0)));
        EditText input = (EditText) host.find(R.id.chat_edit_input);
        input.setText("anyone there?");
        host.find(R.id.chat_btn_send).performClick();
        // lastMessage returns null while the list is empty, so null is checked before the flag.
        assertTrue(waitFor(() -> lastMessage() != null && lastMessage().getSendFlags() == MessageData.SendFlags.kFAILURE.ordinal()));
        assertEquals("anyone there?", lastMessage().getMessage());
        // The stored row says so too, so a later start can offer it for resending.
        assertEquals(MessageData.SendFlags.kFAILURE.ordinal(),
                AFFacade.getMessageData().getLatestMessage(lastMessage().getUID(), friend.getUid()).getSendFlags());
    }

    @Test
    public void aMessageInTheBackgroundIsNotifiedAndStaysUnreadUntilTheChatOpens() throws Exception {
        befriendAndSignIn();
        // Pausing the activity puts the app in the background, where the incoming message must
        // raise a notification.
        host.activity.pause();
        String me = AFFacade.getAccountData().getUID();
        // The payload is the JSON the app parses (type 0 text); the plain copy of the text follows
        // it.
        SendMsgReq req = new SendMsgReq(friend.getUid(), friend.getToken(), me, "{\"type\":0,\"content\":\"you there?\"}", "you there?", 7, MType.MSG_CHAT);
        peer(c -> c.SendMsg(req));
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> shadowOf(notifications).getNotification(AFFacade.ID_NOTIFICATION) != null));
        // Unread stays at 1 while the chat is closed and drops to 0 only after openChat.
        assertEquals(1, AFFacade.getMessageData().getUnreadMessage(friend.getUid()));
        host.activity.resume();
        openChat();
        assertTrue(waitFor(() -> AFFacade.getMessageData().getUnreadMessage(friend.getUid()) == 0));
        assertTrue(waitFor(() -> host.texts().contains("you there?")));
    }

    @Test
    public void yoReachesThePeerWithFontAndColour() throws Exception {
        befriendAndSignIn();
        openChat();
        connectPush();
        host.find(R.id.chat_btn_yo).performClick();
        assertTrue(waitFor(() -> pushedOf(MType.MSG_YO) != null));
        JSONObject payload = new JSONObject(pushedOf(MType.MSG_YO).getPayload());
        assertEquals(1, payload.getInt("type"));
        assertEquals("YO", payload.getString("content"));
        assertEquals("YoungFolks", payload.getString("font"));
        // The colour must be a lowercase six-digit hex string.
        assertTrue(payload.getString("color").matches("#[0-9a-f]{6}"));
    }

    @Test
    public void stickerFromThePanelReachesThePeer() throws Exception {
        befriendAndSignIn();
        openChat();
        connectPush();
        host.find(R.id.chat_btn_emo).performClick();
        // Waits for the shown grid to have more than one child, so that position 1 exists.
        assertTrue(waitFor(() -> host.find(R.id.chat_emotion_grid) != null && host.find(R.id.chat_emotion_grid).isShown()
                && ((GridView) host.find(R.id.chat_emotion_grid)).getChildCount() > 1));
        GridView grid = (GridView) host.find(R.id.chat_emotion_grid);
        // Position 1 of the grid must be the afs_wave sticker asserted below.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertTrue(waitFor(() -> pushedOf(MType.MSG_CHAT) != null));
        JSONObject payload = new JSONObject(pushedOf(MType.MSG_CHAT).getPayload());
        assertEquals(3, payload.getInt("type"));
        // The sticker's fields arrive as a JSON string nested inside content.
        JSONObject sticker = new JSONObject(payload.getString("content"));
        assertEquals("afs", sticker.getString("package"));
        assertEquals("afs_wave", sticker.getString("key"));
        assertEquals("wave.gif", sticker.getString("file"));
    }

    @Test
    public void albumPhotoIsUploadedAndSentToThePeer() throws Exception {
        // Registers MediaStoreStandIn under the MediaStore authority, so the photo inserts and the
        // album's query both reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        photo("IMG_0001.jpg", 640, 480);
        // Inserted second, so it is last among the provider's rows; the album must still list it
        // first.
        File newest = photo("IMG_0002.jpg", 480, 640);
        befriendAndSignIn();
        openChat();
        connectPush();
        host.find(R.id.chat_btn_actions).performClick();
        assertTrue(waitFor(() -> host.find(R.id.chat_action_album) != null));
        host.find(R.id.chat_action_album).performClick();
        assertTrue(waitFor(() -> host.find(R.id.album_grid) != null && ((GridView) host.find(R.id.album_grid)).getChildCount() > 0));
        GridView album = (GridView) host.find(R.id.album_grid);
        // Both photos of the device's album are offered, the newest first.
        assertEquals(2, album.getCount());
        assertEquals(newest.getPath(), ((AFAlbumItem) album.getItemAtPosition(0)).imagePath);
        album.getChildAt(0).findViewById(R.id.album_item_check).performClick();
        host.find(R.id.album_bottom_select).performClick();
        assertTrue(waitFor(() -> pushedOf(MType.MSG_CHAT) != null));
        JSONObject payload = new JSONObject(pushedOf(MType.MSG_CHAT).getPayload());
        assertEquals(2, payload.getInt("type"));
        // Fetches the large rendition from content plus /large.jpg; width 480 identifies the newer
        // 480 by 640 photo.
        assertEquals(480, ImageIO.read(new URL(payload.getString("content") + "/large.jpg")).getWidth());
    }

    @Test
    public void cameraPhotoIsUploadedAndSentToThePeer() throws Exception {
        befriendAndSignIn();
        openChat();
        connectPush();
        host.find(R.id.chat_btn_actions).performClick();
        assertTrue(waitFor(() -> host.find(R.id.chat_action_camera) != null));
        host.find(R.id.chat_action_camera).performClick();
        // The camera app writes the picture where the app asked and answers RESULT_OK.
        Intent[] capture = new Intent[1];
        assertTrue(waitFor(() -> (capture[0] = startedCapture()) != null));
        // The app names the target in EXTRA_OUTPUT; an 800 by 600 JPEG is written there, as a
        // camera app would do.
        Uri output = capture[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), jpeg(800, 600));
        // Hands the result back to the activity, as when the camera app returns.
        shadowOf(host.activity.get()).receiveResult(capture[0], Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> pushedOf(MType.MSG_CHAT) != null));
        JSONObject payload = new JSONObject(pushedOf(MType.MSG_CHAT).getPayload());
        assertEquals(2, payload.getInt("type"));
        assertEquals(800, ImageIO.read(new URL(payload.getString("content") + "/large.jpg")).getWidth());
        // The chat shows the picture by the thumbnail made from it.
        assertEquals(MessageData.MsgContentType.kPICTURE.ordinal(), lastMessage().getType());
        // The stored message's thumb path must point to a non-empty file.
        assertTrue(new File(new JSONObject(lastMessage().getMessage()).getString("thumb")).length() > 0);
    }

    @Test
    public void peerChatYoPictureAndStickerAreShownAndStored() throws Exception {
        befriendAndSignIn();
        openChat();
        String me = AFFacade.getAccountData().getUID();
        // Uploaded as the friend; the returned URL base becomes the content of the type 2 message.
        String picture = upload("image", friend.getUid(), friend.getToken(), jpeg(300, 200));
        // One payload per content type, 0 to 3 in order, so the stored row at index i must have
        // type i.
        String[][] sent = {
                {"MSG_CHAT", "{\"type\":0,\"content\":\"hi from Pat\"}"},
                {"MSG_YO", "{\"type\":1,\"content\":\"YO\",\"font\":\"YoungFolks\",\"color\":\"#ff0000\"}"},
                {"MSG_CHAT", "{\"type\":2,\"content\":\"" + picture + "\"}"},
                {"MSG_CHAT", new JSONObject().put("type", 3).put("content", new JSONObject().put("package", "afs")
                        .put("key", "afs_heart").put("name", "heart").put("name_zh", "").put("file", "heart.gif").toString()).toString()}};
        for (int i = 0; i < sent.length; i++) {
            // Message ids run from 100 to 103, one per message.
            SendMsgReq req = new SendMsgReq(friend.getUid(), friend.getToken(), me, sent[i][1], "", 100 + i, MType.valueOf(sent[i][0]));
            assertEquals(ReturnCode.Okay, peer(c -> c.SendMsg(req)).getRet());
            // n copies i + 1 because the lambda can only capture effectively final variables.
            int n = i + 1;
            // Each is received and shown in turn.
            assertTrue(waitFor(() -> AFFacade.getMessageData().getMessage().size() == n
                    && lastMessage().getRecvFlags() == MessageData.RecvFlags.kSUCCESS.ordinal()));
        }
        List<AFEntityMessageHistory> shown = AFFacade.getMessageData().getMessage();
        for (int i = 0; i < 4; i++) {
            assertEquals(i, shown.get(i).getType());
            assertEquals(friend.getUid(), shown.get(i).getFriendUID());
        }
        assertTrue(waitFor(() -> host.texts().contains("hi from Pat")));
        // "#ff0000" parses to the opaque ARGB int 0xFFFF0000, which as a signed int is -65536.
        assertEquals(-65536, new JSONObject(shown.get(1).getMessage()).getInt("color"));
        // The received picture must leave a non-empty thumbnail file under its message id.
        File small = AFFacade.getMessageData().createThumbnailFile(me, friend.getUid(), shown.get(2).getMsgId());
        assertTrue(small.length() > 0);
        // Receiving the sticker must download its GIF under key afs_heart.
        assertTrue(AFFacade.getEmotionData().hasGIF("afs_heart"));
    }

    @Test
    public void aMessageOfATypeThisAppDoesNotKnowIsDroppedAndTheNextIsShown() throws Exception {
        befriendAndSignIn();
        openChat();
        String me = AFFacade.getAccountData().getUID();
        // Type 42 is unknown to the app; the plain text after it must still be shown.
        String[] sent = {"{\"type\":42,\"content\":\"from a newer app\"}", "{\"type\":0,\"content\":\"hi from Pat\"}"};
        for (int i = 0; i < sent.length; i++) {
            SendMsgReq req = new SendMsgReq(friend.getUid(), friend.getToken(), me, sent[i], "", 200 + i, MType.MSG_CHAT);
            assertEquals(ReturnCode.Okay, peer(c -> c.SendMsg(req)).getRet());
        }
        assertTrue(waitFor(() -> host.texts().contains("hi from Pat")));
        // Only the text is stored; the unknown message left no row.
        assertEquals(1, AFFacade.getMessageData().getMessage().size());
        // No receiving thread died: on a phone that ends the app, here its handler logs it.
        assertTrue(ShadowLog.getLogsForTag("AFUncaughtExceptionHandler").isEmpty());
    }

    @Test
    public void aPictureOrStickerThatCannotBeDownloadedStaysPendingUntilTheNextFixShowsIt() throws Exception {
        befriendAndSignIn();
        String me = AFFacade.getAccountData().getUID();
        // A picture URL with nothing behind it and a sticker key in package shop, so neither
        // download succeeds.
        String[] sent = {"{\"type\":2,\"content\":\"http://127.0.0.1:" + ports[0] + "/image/gone\"}",
                new JSONObject().put("type", 3).put("content", new JSONObject().put("package", "shop")
                        .put("key", "gone").put("name", "gone").toString()).toString()};
        for (int i = 0; i < sent.length; i++) {
            SendMsgReq req = new SendMsgReq(friend.getUid(), friend.getToken(), me, sent[i], "", 300 + i, MType.MSG_CHAT);
            assertEquals(ReturnCode.Okay, peer(c -> c.SendMsg(req)).getRet());
        }
        // Both receivers give up and end; their messages stay pending.
        assertTrue(waitFor(() -> pendingCount() == 2));
        // Waits until no MessageReceiver runs, then counts again so the result cannot change under
        // it.
        assertTrue(waitFor(() -> !running(MessageReceiver.class)));
        assertEquals(2, pendingCount());
        // The fix that the next service start runs marks both received, though the files are gone.
        AFFacade.get().sendAsyncNotification(AFFacade.MESSAGE_FIX);
        assertTrue(waitFor(() -> pendingCount() == 0));
    }

    private int pendingCount() {
        try {
            // Counts rows whose recvFlags equal kPENDING; DbException is wrapped so waitFor
            // lambdas can call this.
            return AFFacade.getDB().findAll(Selector.from(AFEntityMessageHistory.class)
                    .where("recvFlags", "==", MessageData.RecvFlags.kPENDING.ordinal())).size();
        } catch (DbException e) {
            throw new RuntimeException(e);
        }
    }

    /** The app's user and a peer "Pat" (with an avatar) like each other, then the app resumes. */
    private void befriendAndSignIn() throws Exception {
        friend = peerLogin("200000000000002");
        // The avatar is uploaded first so its URL base can be set on the profile with the
        // nickname.
        String avatar = upload("avatar", friend.getUid(), friend.getToken(), jpeg(320, 240));
        peer(c -> c.UpdateUserInfo(new UpdateUserInfoReq(friend.getUid(), friend.getToken()).setNickname("Pat").setAvatar(avatar)));
        LoginAns me = peerLogin(System.getProperty("facebook.id", "100000000000001"));
        // Two likes, one each way, make the accounts friends.
        peer(c -> c.Like(new LikeReq(me.getUid(), me.getToken(), friend.getUid(), 1)));
        peer(c -> c.Like(new LikeReq(friend.getUid(), friend.getToken(), me.getUid(), 1)));
        signIn();
        // Signing in must sync the friend before a test goes on.
        assertTrue(waitFor(() -> AFFacade.getFriendData().getFriend(friend.getUid()) != null));
    }

    /** From home: the friend page, then a tap on the friend's row opens the chat. */
    private ListView openChat() {
        host.find(R.id.seek_button_friend).performClick();
        ListView list = (ListView) host.find(R.id.friend_list_swipe);
        // Waits until the list is visible with at least one row.
        assertTrue(waitFor(() -> list.getChildCount() > 0 && list.getVisibility() == View.VISIBLE));
        // The list is rebuilt on every friend notification; a tap on a row that was just replaced
        // goes nowhere, as on a device, so it is tapped again.
        for (int i = 0; i < 5 && !AFFacade.get().hasMediator(ChatViewer.NAME); i++) {
            // Waits up to 2000 ms for no pending layout, so the row tapped is the current one.
            host.waitFor(() -> !list.isLayoutRequested() && list.getChildCount() > 0, 2000);
            tap(list, list.getChildAt(0).findViewById(R.id.friend_list_front));
            host.waitFor(() -> AFFacade.get().hasMediator(ChatViewer.NAME), 3000);
        }
        assertTrue(waitFor(() -> AFFacade.get().hasMediator(ChatViewer.NAME) && host.find(R.id.chat_list_message) != null));
        AFEntityFriend selected = AFFacade.getFriendData().getSelectedFriendEntity();
        assertEquals(friend.getUid(), selected.getFriendUID());
        // Advances 800 ms before returning, so work started by the chat screen runs before the
        // test's next step.
        host.step(800);
        return list;
    }

    /** A tap on view, dispatched to the container that holds it (pager scrolls don't settle here). */
    private void tap(View container, View view) {
        int[] at = new int[2], base = new int[2];
        view.getLocationInWindow(at);
        container.getLocationInWindow(base);
        // Aims at the view's centre in the container's coordinates: a row at y 300 with height 80
        // in a list at y 100 is tapped at y 240.
        float x = at[0] - base[0] + view.getWidth() / 2f, y = at[1] - base[1] + view.getHeight() / 2f;
        // Both events share down time t; the up event is stamped 50 ms later, making a short tap.
        long t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.step(100);
    }

    private Intent startedCapture() {
        Intent i;
        // Drains the started-activity queue until an image capture intent appears; intents skipped
        // on the way are gone for later calls.
        while ((i = shadowOf(host.activity.get()).getNextStartedActivity()) != null) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())) return i;
        }
        return null;
    }

    /** A photo as the camera app leaves it: a JPEG in DCIM and its MediaStore row. */
    private File photo(String name, int w, int h) throws IOException {
        // The file goes under DCIM/Camera in external storage; mkdirs creates the folder if it is
        // missing.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpeg(w, h));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row goes through the content resolver, which reaches MediaStoreStandIn once it is
        // registered.
        host.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** Stand-in for the device's media provider: image rows in insertion order. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Rows in insertion order; the row at index i is served with _ID i + 1.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores projection, selection and sort, and always returns these four columns for
            // every row.
            String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < rows.size(); i++) {
                ContentValues r = rows.get(i);
                cursor.addRow(new Object[]{i + 1, r.get(columns[1]), r.get(columns[2]), r.get(columns[3])});
            }
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned id equals the new row count, matching the _ID that query gives that
            // row.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private AFEntityMessageHistory lastMessage() {
        List<AFEntityMessageHistory> all = AFFacade.getMessageData().getMessage();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The friend's push connection, as the native client opens it. */
    private void connectPush() throws IOException {
        // Connects to the push port and introduces itself with a 4-byte big-endian length, then
        // the uid, a newline and a device name in UTF-8.
        push = new Socket("127.0.0.1", ports[2]);
        byte[] id = (friend.getUid() + "\npeer-device").getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(push.getOutputStream());
        out.writeInt(id.length);
        out.write(id);
        out.flush();
        // Each frame is a 4-byte length followed by a Msg in Thrift binary encoding; the loop runs
        // until the socket closes and a read throws.
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(push.getInputStream());
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    Msg m = new Msg();
                    new TDeserializer(new TBinaryProtocol.Factory()).deserialize(m, frame);
                    synchronized (pushed) {
                        pushed.add(m);
                    }
                }
            } catch (Exception e) {
                // closed
            }
        });
        // A daemon thread cannot keep the JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
        // Gives the server 200 ms to take in the connection before the test triggers any sends.
        host.step(200);
    }

    private Msg pushedOf(MType type) {
        synchronized (pushed) {
            // Returns the earliest message of that type, or null when none has arrived.
            for (Msg m : pushed) if (m.getType() == type) return m;
        }
        return null;
    }

    private static byte[] jpeg(int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes an all-black w by h image as JPEG bytes.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** An upload to the image server as a client makes it; returns the url_base. */
    private String upload(String kind, String uid, String token, byte[] image) throws IOException {
        // POSTs to /upload/ plus kind on the image server at ports[0].
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ports[0] + "/upload/" + kind).openConnection();
        c.setDoOutput(true);
        // Multipart body with boundary xx: the uid and token fields, then the image part named
        // a.jpg.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"uid", uid}, {"token", token}};
        for (String[] f : fields) {
            body.write(("--xx\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write("--xx\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.jpg\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        body.write(image);
        // Closes the multipart body with the final boundary.
        body.write("\r\n--xx--\r\n".getBytes(StandardCharsets.UTF_8));
        c.getOutputStream().write(body.toByteArray());
        try (InputStream in = c.getInputStream()) {
            // Takes url_base from the JSON reply with a regex; a reply without it fails the
            // assertion.
            Matcher m = Pattern.compile("\"url_base\":\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }
}
