/*
 * Keeps the signed-in account's friend records in a local SQLite table through xUtils DbUtils, as
 * a PureMVC proxy; each row is keyed by the owner's uid and a friend_uid, and matched = 1 marks an
 * actual friend while 0 marks a user only added. It caches the matched list in _friends and
 * remembers a selected and a looking friend UID, both resolved back to rows through getFriend. The
 * database handle is set in onRegister, so the storage methods depend on the proxy being
 * registered first. Friend deletion, friend lookup and abuse reports go to the server through
 * blocking calls whose results are read after the call returns.
 */
package com.x.dauglas.atfirstsight.main.models.friend;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFDeleteFriendRequest;
import com.x.dauglas.atfirstsight.network.requests.AFGetFriendRequest;
import com.x.dauglas.atfirstsight.thrift.FriendSource;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.quickframework.utils.MainThread;

import in.srain.cube.util.Encrypt;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class AFFriendData extends Proxy {
    /**
     * Registry key handed to Proxy; also used as the log prefix.
     */
    public static final String NAME = "AFFriendProxy";
    private DbUtils _db;
    /**
     * Filled only by loadFriends (also reloaded by updateFriendTime); null until the first load
     * and after a failed query. select(int) indexes into it.
     */
    private List<AFEntityFriend> _friends;
    /**
     * An empty string means nothing is selected, and getSelectedFriendEntity then returns null.
     */
    private String _selected = "";
    /**
     * Same empty-means-none rule as _selected, read by getLookingEntity.
     */
    private String _looking = "";

    public AFFriendData() {
        super(NAME, null);
    }

    @Override
    public void onRegister() {
        // Takes the shared database from the facade; a failure to create the table is only logged.
        _db = AFFacade.getDB();
        try {
            _db.createTableIfNotExist(AFEntityFriend.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public void onRemove() {

    }

    /**
     * Builds external-storage/afs/friends/<friendUID>/<md5 of avatar>.jpg and creates the
     * directory as a side effect, but not the file. The same avatar string always maps to the same
     * file name, so a new avatar value gives a new file.
     */
    public static String buildAvatarPath (String friendUID, String avatar) {
        File dir = new File(Environment.getExternalStorageDirectory(), "afs/friends/" + friendUID);
        dir.mkdirs();
        String md5 = Encrypt.md5(avatar);
        File file = new File(dir, md5 + ".jpg");

        return file.getAbsolutePath();
    }

    // 数据库升级
    public static void upgrade (DbUtils db) {
        Cursor c = null;
        db.getDatabase().beginTransaction();
        try {
            LogUtils.i("start upgrade DB...");

            String sql;
            // The column list is read from the old table before the rename. The copy therefore
            // carries only columns the old schema had, and new columns take their defaults. The
            // order matters: rename, recreate under the original name, copy, then drop the temp
            // table. A DbException is only logged, and the steps share one transaction, so a
            // failure rolls back to the old friend table.
            c = db.execQuery("SELECT * FROM friend");
            // The steps below read only the cursor's column names, not its rows.
            c.moveToFirst();
            sql = "ALTER TABLE friend RENAME TO friend_tmp";
            db.execNonQuery(sql);
            db.createTableIfNotExist(AFEntityFriend.class);
            // Joins the old table's column names with commas, e.g. id, uid, friend_uid gives
            // "id,uid,friend_uid". The same list is used both for the INSERT targets and for the
            // SELECT from friend_tmp.
            String columns = c.getColumnName(0);
            for (int i = 1; i < c.getColumnCount(); ++i) {
                columns += "," + c.getColumnName(i);
            }
            sql = "INSERT INTO friend (" + columns + ") SELECT "
                    + columns + " FROM friend_tmp";
            db.execNonQuery(sql);
            sql = "DROP TABLE IF EXISTS friend_tmp";
            db.execNonQuery(sql);
            db.getDatabase().setTransactionSuccessful();
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        } finally {
            // The cursor is closed before the transaction ends, whether or not the steps
            // succeeded.
            if (c != null) c.close();
            db.getDatabase().endTransaction();
        }
    }

    // Load friends from database
    public void loadFriends() {
        AFAccountData accountData = AFFacade.getAccountData();
        // Only matched rows of the current account; orderBy with true sorts latest_contact_time
        // descending, so the most recently contacted friend comes first and select(int) positions
        // follow this order.
        Selector selector = Selector.from(AFEntityFriend.class).where("uid", "==", accountData.getUID())
                .and("matched", "==", 1).orderBy("latest_contact_time", true);
        try {
            _friends = _db.findAll(selector);
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
            // On error callers of getFriends get null, not an empty list.
            _friends = null;
        }
    }

    public List<AFEntityFriend> getFriends() {
        return _friends;
    }

    /**
     * Returns null for a null UID, when no matched row exists for the current account, or on a
     * database error. Every UID-based lookup in this class (selected, looking, drafts, durations,
     * removal) goes through here, so rows with matched = 0 are invisible to them.
     */
    public synchronized AFEntityFriend getFriend(String friendUID) {
        AFEntityFriend entity = null;
        if (friendUID == null) {
            LogUtils.e(NAME + ": getFriend() arg is null");
        } else {
            AFAccountData accountData = AFFacade.getAccountData();
            Selector selector = Selector.from(AFEntityFriend.class).where("uid", "==", accountData.getUID())
                    .and("friend_uid", "==", friendUID).and("matched", "==", 1);
            try {
                entity = _db.findFirst(selector);
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
            }
        }

        return entity;
    }

    /**
     * Unlike getFriend, this ignores the matched flag and takes the owner UID as an argument, so
     * it also finds users added with matched = 0.
     */
    public synchronized AFEntityFriend getUser(String UID, String targetUID) {
        Selector selector = Selector.from(AFEntityFriend.class).where("uid", "==", UID).and("friend_uid", "==", targetUID);
        try {
            return _db.findFirst(selector);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        return null;
    }
    /**
     * 成为了好友
     * @return 是否操作成功
     */
    public boolean becameFriend(AFEntityFriend entity) {
        // Setting matched to 1 makes the row visible to getFriend and loadFriends; false comes
        // back for a null entity or a failed update.
        boolean ret = false;
        if (entity != null) {
            entity.setMatched(1);
            try {
                _db.update(entity);
                ret = true;
            } catch (DbException e) {
                LogUtils.d(e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Stores the user as a not-yet-matched row (matched 0) with all counters zero; a missing
     * source falls back to FriendSource.NORMAL. Errors are only logged.
     */
    public void addUser(UserInfo user, String avatar, String thumb) {
        if (user == null) return;

        LogUtils.d(NAME + ": adding user " + user);

        AFAccountData accountData = AFFacade.getAccountData();
        AFEntityFriend entity;
        try {
            entity = new AFEntityFriend();
            entity.setUid(accountData.getUID());
            entity.setFriendUID(user.getUid());
            entity.setGender(user.getGender());
            entity.setAvatar(user.getAvatar());
            entity.setNickname(user.getNickname());
            entity.setSexual(user.getSexual_orientation());
            entity.setBio(user.getBio());
            entity.setBirthday(user.getBirthday());
            entity.setAvatarFile(avatar);
            entity.setThumbFile(thumb);
            entity.setMatched(0);
            entity.setQid(user.getQid());
            entity.setSchool(user.getSchool());
            FriendSource source = user.getSource();
            entity.setSource((source == null ? FriendSource.NORMAL.getValue() : source.getValue()));
            entity.setIntimacy(0);
            entity.setSendMessages(0);
            entity.setSendYOs(0);
            entity.setReceiveMessages(0);
            entity.setReceiveYOs(0);
            entity.setVideoDuration(0);
            entity.setAudioDuration(0);
            _db.save(entity);
        } catch (DbException e) {
            LogUtils.d(e.getMessage());
        }
    }

    /**
     * Counts the current account's matched friends whose readFlags is still 0; returns 0 on a
     * database error.
     */
    public int getNotBrowseFriend() {
        int count = 0;

        AFAccountData proxyAccount = AFFacade.getAccountData();
        Selector s = Selector.from(AFEntityFriend.class).where("uid", "==", proxyAccount.getUID()).and("matched", "==", 1)
                .and("readFlags", "==", 0);

        try {
            List<AFEntityFriend> list = _db.findAll(s);
            if (list != null)
                count = list.size();
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }

        return count;
    }

    public void browseFriend(AFEntityFriend entity) {
        if (entity != null) {
            entity.setReadFlags(1);
            try {
                // Writes through the facade's database rather than the cached _db handle.
                DbUtils db = AFFacade.getDB();
                db.update(entity);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * 保存好友信息到本地
     * @return 是否保存成功
     */
    public boolean saveFriend(UserInfo user, HashMap<String, Object> stat, String avatar, String thumb) {
        // Upserts the row for this friend_uid and the current account, found whether or not it is
        // matched. stat must hold Integer values under all seven keys: a missing key unboxes null
        // and throws NullPointerException, which the DbException handler does not catch.
        AFAccountData accountData = AFFacade.getAccountData();
        Selector selector = Selector.from(AFEntityFriend.class).where("friend_uid", "==", user.getUid()).and("uid", "==", accountData.getUID());
        int intimacy = (Integer) stat.get("INTIMACY");
        int sendMsgs = (Integer) stat.get("SEND_MSGS");
        int sendYOs = (Integer) stat.get("SEND_YOS");
        int recvMsgs = (Integer) stat.get("RECEIVE_MSGS");
        int recvYOs = (Integer) stat.get("RECEIVE_YOS");
        int video_duration = (Integer) stat.get("VIDEO_DURATION");
        int audio_duration = (Integer) stat.get("AUDIO_DURATION");

        boolean exist = true;
        AFEntityFriend entity;
        try {
            entity = _db.findFirst(selector);
            if (entity == null) {
                entity = new AFEntityFriend();
                exist = false;
            }

            entity.setUid(accountData.getUID());
            entity.setFriendUID(user.getUid());
            entity.setGender(user.getGender());
            entity.setAvatar(user.getAvatar());
            // Flags the avatar as changed whenever the server sent a non-empty avatar value.
            entity.setAvatarChanged(!user.getAvatar().isEmpty());
            entity.setNickname(user.getNickname());
            entity.setSexual(user.getSexual_orientation());
            entity.setCreateTime(user.getBecome_friends_time());
            // Saving always turns the row into a matched friend.
            entity.setMatched(1);
            entity.setQid(user.getQid());
            entity.setSchool(user.getSchool());
            // Marked as read so that a saved friend does not add to getNotBrowseFriend's count.
            entity.setReadFlags(1);

            // A null or empty local path keeps the file path already stored on an existing row.
            if (avatar != null && !avatar.isEmpty()) {
                entity.setAvatarFile(avatar);
            }
            if (thumb != null && !thumb.isEmpty()) {
                entity.setThumbFile(thumb);
            }
            FriendSource source = user.getSource();
            entity.setSource((source == null ? FriendSource.NORMAL.getValue() : source.getValue()));
            entity.setBio(user.getBio());
            entity.setBirthday(user.getBirthday());
            entity.setIntimacy(intimacy);
            entity.setSendMessages(sendMsgs);
            entity.setSendYOs(sendYOs);
            entity.setReceiveMessages(recvMsgs);
            entity.setReceiveYOs(recvYOs);
            entity.setVideoDuration(video_duration);
            entity.setAudioDuration(audio_duration);
            // exist tells whether the lookup found a row, so an existing row is updated in place
            // instead of being saved as a new one.
            if (exist) {
                _db.update(entity);
            } else {
                _db.save(entity);
            }

            return true;
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        return false;
    }

    /**
     * 用 User 的结构更新本地好友信息
     */
    public void updateFriend(AFEntityFriend entity, UserInfo user, HashMap<String, Object> statistics, String avatar, String thumb) {
        // Copies the profile fields from user onto an existing row; a null statistics map keeps
        // the row's current counters. uid, matched, readFlags, qid, school and source are left
        // unchanged.
        if (entity != null) {

            int intimacy = entity.getIntimacy();
            int sendMsgs = entity.getSendMessages();
            int sendYOs = entity.getSendYOs();
            int recvMsgs = entity.getReceiveMessages();
            int recvYOs = entity.getReceiveYOs();
            int video_duration = entity.getVideoDuration();
            int audio_duration = entity.getAudioDuration();
            if (statistics != null) {
                intimacy = (Integer) statistics.get("INTIMACY");
                sendMsgs = (Integer) statistics.get("SEND_MSGS");
                sendYOs = (Integer) statistics.get("SEND_YOS");
                recvMsgs = (Integer) statistics.get("RECEIVE_MSGS");
                recvYOs = (Integer) statistics.get("RECEIVE_YOS");
                video_duration = (Integer) statistics.get("VIDEO_DURATION");
                audio_duration = (Integer) statistics.get("AUDIO_DURATION");
            }
            if (avatar != null && !avatar.isEmpty()) {
                entity.setAvatarFile(avatar);
            }
            if (thumb != null && !thumb.isEmpty()) {
                entity.setThumbFile(thumb);
            }
            entity.setFriendUID(user.getUid());
            entity.setGender(user.getGender());
            entity.setAvatar(user.getAvatar());
            entity.setNickname(user.getNickname());
            entity.setSexual(user.getSexual_orientation());
            entity.setCreateTime(user.getBecome_friends_time());
            entity.setBio(user.getBio());
            entity.setBirthday(user.getBirthday());
            entity.setIntimacy(intimacy);
            entity.setSendMessages(sendMsgs);
            entity.setSendYOs(sendYOs);
            entity.setReceiveMessages(recvMsgs);
            entity.setReceiveYOs(recvYOs);
            entity.setVideoDuration(video_duration);
            entity.setAudioDuration(audio_duration);

            try {
                _db.update(entity);
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Updates only the seven counters, keeping the current values when statistics is null;
     * updateFriendTime relies on that to persist other fields without touching the counters.
     */
    public synchronized void updateFriend(AFEntityFriend entity, HashMap<String, Object> statistics) {

        if (entity != null) {
            int intimacy = entity.getIntimacy();
            int sendMsgs = entity.getSendMessages();
            int sendYOs = entity.getSendYOs();
            int recvMsgs = entity.getReceiveMessages();
            int recvYOs = entity.getReceiveYOs();
            int video_duration = entity.getVideoDuration();
            int audio_duration = entity.getAudioDuration();
            if (statistics != null) {
                intimacy = (Integer) statistics.get("INTIMACY");
                sendMsgs = (Integer) statistics.get("SEND_MSGS");
                sendYOs = (Integer) statistics.get("SEND_YOS");
                recvMsgs = (Integer) statistics.get("RECEIVE_MSGS");
                recvYOs = (Integer) statistics.get("RECEIVE_YOS");
                video_duration = (Integer) statistics.get("VIDEO_DURATION");
                audio_duration = (Integer) statistics.get("AUDIO_DURATION");
            }
            entity.setIntimacy(intimacy);
            entity.setSendMessages(sendMsgs);
            entity.setSendYOs(sendYOs);
            entity.setReceiveMessages(recvMsgs);
            entity.setReceiveYOs(recvYOs);
            entity.setVideoDuration(video_duration);
            entity.setAudioDuration(audio_duration);
            try {
                _db.update(entity);
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    public void updateFriend(String targetUID, int duration, boolean isVideo) {

        // Only a matched friend is updated; an unknown UID is silently ignored.
        AFEntityFriend friend = getFriend(targetUID);
        if (friend != null) {
            if (isVideo) {
                // Adds to the running total, e.g. stored video 120 plus duration 30 stores 150.
                friend.setVideoDuration(friend.getVideoDuration() + duration);
            } else {
                friend.setAudioDuration(friend.getAudioDuration() + duration);
            }
            try {
                _db.update(friend);
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    public void updateFriendTime(String targetUID) {
        AFEntityFriend targetFriend = getFriend(targetUID);
        if (targetFriend != null) {
            // The new time is persisted through the counter-only update with null statistics, then
            // _friends is reloaded so its descending contact-time order reflects it.
            targetFriend.setLatestContactTime(System.currentTimeMillis());
            updateFriend(targetFriend, null);
            loadFriends();
        }
    }

    /**
     * A null targetUID removes the selected friend instead. Only the local row is deleted; the
     * server is told separately through sendRemoveRequest.
     */
    public boolean removeFriend(String targetUID) {

        boolean ret = false;
        AFEntityFriend entity;
        if (targetUID == null) {
            entity = getSelectedFriendEntity();
        } else {
            entity = getFriend(targetUID);
        }
        if (entity != null) {
            try {
                _db.delete(entity);
                ret = true;
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        return ret;
    }

    public boolean checkFriendExist(String UID, String targetUID) {
        boolean ret = false;
        // Matches any row for the pair, matched or not; a database error is printed and reported
        // as false.
        Selector selector = Selector.from(AFEntityFriend.class).where("friend_uid", "==", targetUID).and("uid", "==", UID);
        try {
            if (_db.findFirst(selector) != null) {
                ret = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public boolean sendRemoveRequest(String UID, String token, String targetUID) {
        // A one-element array lets the anonymous listener write the result; it is read after run()
        // returns, so only a callback made during run() counts, and false is returned otherwise.
        final boolean[] ret = new boolean[1];
        AFDeleteFriendRequest request = new AFDeleteFriendRequest(UID, token, targetUID, new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> results) {
                ret[0] = true;
            }

            @Override
            public void onFailure(ReturnCode code) {
                switch (code) {
                    // An InvalidState reply is logged as a warning and still counted as success;
                    // every other code counts as failure.
                    case InvalidState:
                        LogUtils.w("ReturnCode = " + code);
                        ret[0] = true;
                        break;
                    default:
                        LogUtils.e("ReturnCode = " + code);
                        ret[0] = false;
                        break;
                }
            }
        });

        request.run();

        return ret[0];
    }

    /**
     * Returns an empty string when no matched friend has this UID; otherwise returns the stored
     * draft as it is.
     */
    public String getDraft(String friendUID) {
        String draft = "";
        AFEntityFriend entity = getFriend(friendUID);
        if (entity != null) {
            draft = entity.getDraft();
        }

        return draft;
    }

    public UserInfo fetchFriendData(String uid, String token, final String targetUID) {
        // Same one-element-array pattern as sendRemoveRequest: null unless a success callback
        // during run() stored USER_INFO.
        final UserInfo ret[] = new UserInfo[1];
        AFGetFriendRequest request = new AFGetFriendRequest(uid, token, targetUID, new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> results) {
                ret[0] = (UserInfo) results.get("USER_INFO");
            }

            @Override
            public void onFailure(ReturnCode code) {
                ret[0] = null;
                LogUtils.e(NAME + "return " + code);
                // A NotFound reply also deletes the local row for targetUID; other failure codes
                // leave it in place.
                if (ReturnCode.NotFound.equals(code)) {
                    // 找不到好友资料了，删掉本地的
                    removeFriend(targetUID);
                    LogUtils.d(NAME + ": not found " + targetUID);
                }

            }
        });

        request.run();

        return ret[0];
    }

    public void setFriendDraft(AFEntityFriend entity, String draft) {
        // The entity and draft are logged before the null check, so a null entity is logged and
        // then ignored.
        LogUtils.d(NAME + ": " + entity + " draft=" + draft);
        if (entity != null) {
            entity.setDraft(draft);
            try {
                _db.update(entity);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Posts reporter, reported user, snapshot URL and reason as a UTF-8 form to the account's
     * report URL and blocks until the reply arrives. The 15000 passed to HttpUtils is its
     * connection timeout in milliseconds.
     */
    public boolean report(String UID, String targetUID, String avatar, String reason) {
        RequestParams params = new RequestParams();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("report[reported_by]", UID));
        list.add(new BasicNameValuePair("report[report_who]", targetUID));
        list.add(new BasicNameValuePair("report[snapshot_url]", avatar));
        list.add(new BasicNameValuePair("report[reason]", reason));

        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(list, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e.getMessage(), e);
        }

        AFAccountData accountData = AFFacade.getAccountData();
        HttpUtils httpUtils = new HttpUtils(15000);
        ResponseStream response = null;
        try {
            response = httpUtils.sendSync(HttpRequest.HttpMethod.POST, accountData.getReportUrl(), params);
            try {
                JSONObject jsonObject = new JSONObject(response.readString());
                // True only when the reply is JSON with "ok" set to true; a missing key or
                // unparsable body throws JSONException, is logged, and gives false, as does an
                // HTTP failure.
                if (jsonObject.getBoolean("ok")) {
                    return true;
                }
            } catch (JSONException | IOException e) {
                LogUtils.e(e.getMessage(), e);
            }
        } catch (HttpException e) {
            LogUtils.e(e.getMessage(), e);
        }

        return false;
    }

    public void printAllFriend() {
        try {
            // Reads every row in the table, across all accounts and matched or not, and logs each
            // friend UID and nickname.
            List<AFEntityFriend> list = _db.findAll(AFEntityFriend.class);
            for (AFEntityFriend entity : list) {
                String s = " (" + entity.getFriendUID() + " - " + entity.getNickname() + ")";
                LogUtils.d(s);
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    public void select(int selected) {
        AFEntityFriend entity = null;
        // A null list or an out-of-range index leaves the previous selection unchanged and only
        // logs an error.
        if (_friends != null && selected >= 0 && selected < _friends.size()) {
            entity = _friends.get(selected);
            _selected = entity.getFriendUID();
        } else {
            LogUtils.e("getSelectedFriendEntity() err : _selected = " + _selected);
        }
    }

    public void select(String targetUID) {
        _selected = targetUID;
    }

    public AFEntityFriend getSelectedFriendEntity() {
        // Resolved through getFriend each call, so a friend that is no longer matched yields null
        // even while _selected still holds its UID.
        return _selected.isEmpty() ? null : getFriend(_selected);
    }

    public String getSelectedUID() {
        return _selected;
    }

    public AFEntityFriend getLookingEntity() {
        // Same lookup as getSelectedFriendEntity, applied to the looking UID.
        return _looking.isEmpty() ? null : getFriend(_looking);
    }

    public void looking(String friendUID) {
        _looking = friendUID;
    }

    public String getLookingUID() {
        return _looking;
    }

    public static File createThumbnail(AFEntityFriend friend, File file) {
        // Decodes the source image and makes a 100 by 100 thumbnail with ThumbnailUtils, which
        // scales and center-crops. The target path comes from friend.getThumbFile(), so it must be
        // set before the call.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
        File thumbFile = new File(friend.getThumbFile());
        // Retries every 2000 ms while saveBitmapSDCard fails, up to RETRY_LIMIT tries, and then
        // recycles both bitmaps.
        int tries = 0;
        // A return value of 0 from saveBitmapSDCard ends the loop as success; the file is returned
        // even when every attempt fails.
        while (AFCommonUtils.saveBitmapSDCard(thumb, thumbFile) != 0 && ++tries < AFCommonUtils.RETRY_LIMIT) {
            MainThread.sleep(2000);
        }
        bitmap.recycle();
        thumb.recycle();

        LogUtils.i(String.format("AFFriendProxy: create thumbnail %s.", thumbFile.getAbsolutePath()));

        return thumbFile;
    }

    // Save data
    public synchronized void update(AFEntityFriend entity) {
        try {
            _db.update(entity);
        } catch (DbException e) {
            LogUtils.d(e.getMessage());
        }
    }

}
