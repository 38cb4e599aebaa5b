/*
 * Stores chat message history for the signed-in account in SQLite through xUtils DbUtils, and
 * keeps an in-memory list of the conversation on screen, exposed as a PureMVC proxy. Outgoing
 * messages are saved as pending rows, picked up by getNeedSendMessage, moved to sending by
 * beginSendMessage (which also appends them to the in-memory list) and settled by
 * setSendMessageState using their md5. Incoming messages are parsed and saved by addMessage, then
 * their receive and read flags are updated. Typing state and the current call record live in
 * fields, not rows. onRegister must run before any method that uses _db.
 */
package com.x.dauglas.atfirstsight.main.models.message;

import android.graphics.Color;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageIDs;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.items.AFAlbumItem;
import com.x.dauglas.atfirstsight.main.models.items.AFEmotionItem;
import com.x.dauglas.atfirstsight.thrift.Msg;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.patterns.proxy.Proxy;

/**
 * Methods that change _messages, or that save or query pending rows, lock on this instance.
 * Several single-row updates, such as resendMessage, setRecvMessageFlags, readReceiveMessage and
 * acceptCall, run without that lock.
 */
public class MessageData extends Proxy {

    /**
     * Null until onRegister assigns it. Several query methods fetch AFFacade.getDB() themselves
     * instead of using this field.
     */
    private DbUtils _db;

    public static final String NAME = "msg_history";

    /**
     * Messages of the open conversation, oldest first. fetchMessages inserts older pages at index
     * 0, and sending or receiving appends at the end. Guarded by this.
     */
    private List<AFEntityMessageHistory> _messages = new ArrayList<>();

    private boolean _deleting = false;

    private boolean _sendTyping = false;

    private boolean receiveTyping = false;

    /**
     * One reusable typing indicator for the other side. It is never saved to the database.
     * receiveTypingMessage fills it and removeTyping drops it.
     */
    private AFEntityMessageHistory _entityTyping;

    private long _sendTypingTime;

    private long receiveTypingTime;

    /**
     * The call record last made by createCall. acceptCall and setCallType rewrite this same object
     * and do nothing while it is null.
     */
    private AFEntityMessageHistory _entityRTC;

    private AFEntityMessageHistory _entitySelectedImage;

    /**
     * Upper bound on rows added per fetchMessages call. For example, with 25 rows found, only
     * indices 15 to 24 are kept.
     */
    public static final int PULL_REFRESH_COUNT = 10;

    public MessageData() {
        super(NAME, null);
    }

    @Override
    public void onRegister() {
        // Table creation errors are only printed, so later queries may fail with DbException,
        // which each caller logs.
        super.onRegister();

        _db = AFFacade.getDB();

        try {
            _db.createTableIfNotExist(AFEntityMessageIDs.class);
            _db.createTableIfNotExist(AFEntityMessageHistory.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

    /**
     * Each call saves a new row. A failed save is printed and dropped.
     */
    public void addMsgID(long id) {
        AFEntityMessageIDs msgId = new AFEntityMessageIDs();
        msgId.setMsgid(id);
        try {
            _db.save(msgId);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at most limit rows, or a new empty list when the query throws.
     */
    public List<AFEntityMessageIDs> getMsgIDs(int limit) {
        Selector s = Selector.from(AFEntityMessageIDs.class).limit(limit);
        List list = null;
        try {
            list = _db.findAll(s);
        } catch (DbException e) {
            e.printStackTrace();
            list = new ArrayList();
        }
        return list;
    }

    /**
     * Rows are deleted one at a time, so one failure does not stop the rest.
     */
    public void delMsgIDs(List<AFEntityMessageIDs> ids) {
        for (AFEntityMessageIDs id : ids) {
            try {
                _db.delete(id);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The entity leaves the in-memory list only if the database delete succeeded. List.remove
     * matches by equals.
     */
    public void delMsg(AFEntityMessageHistory msg) {
        try {
            _db.delete(msg);
            _messages.remove(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The WHERE clause comes from AFBranch. The in-memory list is cleared even when the database
     * delete fails.
     */
    public void deleteMessages(String uid, String friendUID) {
        WhereBuilder where = AFBranch.get().history_buildAllSelector(uid, friendUID);

        try {
            _db.delete(AFEntityMessageHistory.class, where);
        } catch (DbException e) {
            e.printStackTrace();
        }
        _messages.clear();
    }

    public boolean isDeleting() {
        return _deleting;
    }

    public void setDeleting(boolean delete) {
        _deleting = delete;
    }

    /**
     * Builds a 64-bit message key from a hash of both UIDs, the content and the current time, so
     * sending the same text twice gives different keys. BigInteger.longValue keeps only the low 64
     * bits of the hex hash, that is, its last 16 hex digits, and the result may be negative. An
     * empty hash yields -1.
     */
    private long generateMD5(String uid, String friendUID, String content) {
        String md5Content = uid + friendUID + content + System.currentTimeMillis();
        String md5 = AFCommonUtils.generateMD5(md5Content);
        if (md5.isEmpty()) {
            return -1;
        }
        BigInteger bi = new BigInteger(md5, 16);
        return bi.longValue();
    }

    /**
     * The sender is the account UID and the receiver is the currently selected friend. The
     * creation time is taken now.
     */
    public void addPendingMessage(final MsgContentType type, final String text) {
        AFAccountData proxyAccount = AFFacade.getAccountData();
        String uid = proxyAccount.getUID();
        AFFriendData friendData = AFFacade.getFriendData();
        String friendUID = friendData.getSelectedUID();
        addPendingMessage(uid, friendUID, type.ordinal(), text, System.currentTimeMillis());
    }

    /**
     * The album item's thumbnail and image paths are stored as a JSON string in the message
     * column. A JSONException is only logged, so the text may lack a key.
     */
    public void addPendingMessage(final MsgContentType type, final AFAlbumItem content) {
        JSONObject json = new JSONObject();
        try {
            json.put("thumb", content.thumbPath);
            json.put("image", content.imagePath);
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
        String text = json.toString();
        AFAccountData proxyAccount = AFFacade.getAccountData();
        String uid = proxyAccount.getUID();
        AFFriendData friendData = AFFacade.getFriendData();
        String friendUID = friendData.getSelectedUID();
        addPendingMessage(uid, friendUID, type.ordinal(), text, System.currentTimeMillis());
    }

    /**
     * Same JSON layout as the album overload, built from two plain paths.
     */
    public void addPendingMessage(final MsgContentType type, final String imagePath, final String thumbPath) {
        JSONObject json = new JSONObject();
        try {
            json.put("thumb", thumbPath);
            json.put("image", imagePath);
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
        String text = json.toString();
        AFAccountData proxyAccount = AFFacade.getAccountData();
        String uid = proxyAccount.getUID();
        AFFriendData friendData = AFFacade.getFriendData();
        String friendUID = friendData.getSelectedUID();
        addPendingMessage(uid, friendUID, type.ordinal(), text, System.currentTimeMillis());
    }

    /**
     * Five emotion fields are stored as JSON. A failed put leaves the later keys out.
     */
    public void addPendingMessage(final MsgContentType type, final AFEmotionItem emotion) {
        JSONObject json = new JSONObject();
        try {
            json.put("package", emotion.packageName);
            json.put("key", emotion.key);
            json.put("name", emotion.name);
            json.put("name_zh", emotion.name_zh);
            json.put("file", emotion.filename);
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
        String text = json.toString();
        AFAccountData proxyAccount = AFFacade.getAccountData();
        String uid = proxyAccount.getUID();
        AFFriendData friendData = AFFacade.getFriendData();
        String friendUID = friendData.getSelectedUID();
        addPendingMessage(uid, friendUID, type.ordinal(), text, System.currentTimeMillis());
    }

    /**
     * Unlike the other overloads, the receiver is passed in rather than read from the selected
     * friend. The color is stored as an int, the same form addMessage gives to a received kYO
     * message.
     */
    public void addPendingMessage(String friendUID, final MsgContentType type, final int color, final String fontPath) {
        JSONObject json = new JSONObject();
        try {
            json.put("color", color);
            json.put("font", fontPath);
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
        String text = json.toString();
        AFAccountData proxyAccount = AFFacade.getAccountData();
        String uid = proxyAccount.getUID();
        addPendingMessage(uid, friendUID, type.ordinal(), text, System.currentTimeMillis());
    }

    /**
     * Shared builder for outgoing rows. msgId -1 marks a message with no server id yet, readFlags
     * 1 counts it as read, and the send flag starts at kPENDING. displayTime is computed before
     * the save, so it compares against the previous latest row. The row is not added to _messages;
     * beginSendMessage does that.
     */
    private void addPendingMessage(String uid, String friendUID, final int type, final String content, final long time) {
        long md5 = generateMD5(uid, friendUID, content);

        boolean displayTime = displayTime(uid, friendUID, time);

        AFEntityMessageHistory entity = new AFEntityMessageHistory();
        entity.setMsgId(-1);
        entity.setUID(uid);
        entity.setType(type);
        entity.setFriendUID(friendUID);
        entity.setMessage(content);
        entity.setCreateTime(time);
        entity.setMd5(md5);
        entity.setAppState(0);
        entity.setRecvFlags(RecvFlags.kSUCCESS.ordinal());
        entity.setSendFlags(SendFlags.kPENDING.ordinal());
        entity.setOwn(MsgOwnType.kME.ordinal());
        entity.setDisplayTime(displayTime);
        entity.setReadFlags(1);// for me is 1
        // The save shares this lock with getNeedSendMessage, so a query does not run in the middle
        // of a save.
        synchronized (this) {
            try {
                _db.save(entity);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        LogUtils.d("sendMessage: add message in SQL");
    }

    /**
     * Finds this account's own messages still waiting to be sent. It returns null, not an empty
     * list, when the query fails.
     */
    public List<AFEntityMessageHistory> getNeedSendMessage() {
        AFAccountData proxyAccount = AFFacade.getAccountData();
        String uid = proxyAccount.getUID();

        Selector s = Selector.from(AFEntityMessageHistory.class)
                .where("UID", "==", uid)
                .and("sendFlags", "==", SendFlags.kPENDING.ordinal())
                .and("own", "==", MsgOwnType.kME.ordinal());

        synchronized (this) {
            List list = null;
            try {
                list = _db.findAll(s);
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
            }
            return list;
        }
    }

    /**
     * Rows still marked kSENDING, for example after an interrupted send, are marked kFAILURE in
     * one updateAll. It returns the changed rows, or null if the query or update threw.
     */
    public List<AFEntityMessageHistory> fixSendMessage() {
        synchronized (this) {
            AFAccountData proxyAccount = AFFacade.getAccountData();
            String uid = proxyAccount.getUID();

            Selector s = Selector.from(AFEntityMessageHistory.class)
                    .where("UID", "==", uid)
                    .and("sendFlags", "==", SendFlags.kSENDING.ordinal())
                    .and("own", "==", MsgOwnType.kME.ordinal());

            List<AFEntityMessageHistory> entities = null;
            try {
                entities = _db.findAll(s);
                for (AFEntityMessageHistory entity : entities) {
                    entity.setSendFlags(SendFlags.kFAILURE.ordinal());
                }
                _db.updateAll(entities);
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
                entities = null;
            }
            return entities;
        }
    }

    /**
     * The flag is set before the lock is taken. The entity is appended to memory only if the
     * database update succeeded.
     */
    public void beginSendMessage(AFEntityMessageHistory entity) {
        entity.setSendFlags(SendFlags.kSENDING.ordinal());
        synchronized (this) {
            try {
                _db.update(entity);
                _messages.add(entity);
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Only the database row is changed here; _messages is not touched.
     */
    public void resendMessage(AFEntityMessageHistory entity) {
        entity.setSendFlags(SendFlags.kSENDING.ordinal());
        try {
            _db.update(entity);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Two separate objects may hold the same message: first the first in-memory entry with this
     * md5 is updated, then a fresh copy is loaded from the database and saved. If no row is found,
     * the in-memory change still stands.
     */
    public void setSendMessageState(long md5, SendFlags state) {
        synchronized (this) {
            for (AFEntityMessageHistory entity : _messages) {
                if (entity.getMd5() == md5) {
                    entity.setSendFlags(state.ordinal());
                    break;
                }
            }
        }

        AFEntityMessageHistory entity = getMessage(md5);
        if (entity == null) {
            return;
        }

        LogUtils.v("setSendMessageState " + entity.getMd5() + " { " + state + " }");

        entity.setSendFlags(state.ordinal());
        try {
            _db.update(entity);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * A timestamp is shown for the first message of a pair, or when the gap is over 120000 ms. For
     * example, latest 1,000,000 and time 1,120,000 gives a gap of exactly 120000, so false;
     * 1,120,001 gives true.
     */
    private boolean displayTime(String uid, String friendUID, long time) {
        boolean displayTime = false;
        AFEntityMessageHistory latest = getLatestMessage(uid, friendUID);
        if (latest == null) {
            displayTime = true;
        } else {
            if (time - latest.getCreateTime() > 2 * 60 * 1000) {
                displayTime = true;
            }
        }
        return displayTime;
    }

    /**
     * Saves a received Msg as an unread row owned by the other side and returns it with the id set
     * by saveBindingId, or null if the save fails. Parse errors are only logged, leaving type 0
     * (kTEXT) and empty content. The row is not added to _messages.
     */
    public AFEntityMessageHistory addMessage(Msg msg, RecvFlags flags, int appState) {
        AFAccountData accountData = AFFacade.getAccountData();
        String content = "";
        int type = 0;
        try {
            JSONObject json = new JSONObject(msg.getPayload());
            int payloadType = json.getInt("type");
            // The payload type is an index into MsgContentType. An out-of-range value is turned
            // into a JSONException so the shared catch handles it.
            if (payloadType < 0 || payloadType >= MsgContentType.values().length) {
                throw new JSONException("Unknown message type: " + payloadType);
            }
            type = payloadType;
            switch (MsgContentType.values()[type]) {
                case kYO:
                    String font = json.getString("font");
                    String text = json.getString("content");
                    String strColor = json.getString("color");
                    // Color.parseColor throws IllegalArgumentException on a bad color string,
                    // which the multi-catch also takes. The color is then stored as an int under
                    // "color", with the text under "text".
                    int color = Color.parseColor(strColor);
                    JSONObject newJs = new JSONObject();
                    newJs.put("font", font);
                    newJs.put("color", color);
                    newJs.put("text", text);
                    content = newJs.toString();
                    break;

                default:
                    content = json.getString("content");
                    break;
            }
        } catch (JSONException | IllegalArgumentException e) {
            LogUtils.e(e.getMessage(), e);
        }

        // Creation time is the local receive time, not a time carried in the Msg.
        long sendTime = System.currentTimeMillis();
        AFBranch.get().message_printTime(sendTime);
        boolean displayTime = displayTime(accountData.getUID(), msg.getFrom_uid(), sendTime);
        AFEntityMessageHistory entity = new AFEntityMessageHistory();
        entity.setMsgId(msg.getMsg_id());
        entity.setUID(accountData.getUID());
        entity.setFriendUID(msg.getFrom_uid());
        entity.setType(type);
        entity.setMessage(content);
        entity.setCreateTime(sendTime);
        entity.setMd5(msg.getMd());
        entity.setRecvFlags(flags.ordinal());
        entity.setSendFlags(SendFlags.kSUCCESS.ordinal());
        entity.setOwn(MsgOwnType.kTARGET.ordinal());
        entity.setDisplayTime(displayTime);
        entity.setAppState(appState);
        entity.setReadFlags(0);

        try {
            _db.saveBindingId(entity);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
            entity = null;
        }

        return entity;
    }

    /**
     * Builds a kDELETE notice from the localized removal text formatted with name. It is neither
     * saved nor added to memory. msgId and md5 are both 0, and readFlags is left unset.
     */
    public AFEntityMessageHistory createDeleteEntity(@NonNull String name, String friendUID) {
        AFAccountData accountProxy = AFFacade.getAccountData();
        AFEntityMessageHistory entity = new AFEntityMessageHistory();
        entity.setMsgId(0);
        entity.setUID(accountProxy.getUID());
        entity.setFriendUID(friendUID);
        entity.setType(MsgContentType.kDELETE.ordinal());

        String text = String.format(AFFacade.getContext().getString(R.string.chat_removed_text), name);
        entity.setMessage(text);
        entity.setCreateTime(System.currentTimeMillis());
        entity.setMd5(0);
        entity.setRecvFlags(RecvFlags.kSUCCESS.ordinal());
        entity.setSendFlags(SendFlags.kSUCCESS.ordinal());
        entity.setOwn(MsgOwnType.kTARGET.ordinal());
        entity.setDisplayTime(true);
        entity.setAppState(0);

        return entity;
    }

    public void setRecvMessageFlags(AFEntityMessageHistory entity, RecvFlags flags, int appState) {
        entity.setRecvFlags(flags.ordinal());
        entity.setAppState(appState);
        try {
            _db.update(entity);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Returns the newest incoming row still kPENDING, across all accounts since there is no UID
     * filter. It returns null when none exists or the query fails.
     */
    public AFEntityMessageHistory obtainPendingRECV() {
        DbUtils db = AFFacade.getDB();

        Selector s = Selector.from(AFEntityMessageHistory.class)
                .where("own", "==", MsgOwnType.kTARGET.ordinal())
                .and("recvFlags", "==", RecvFlags.kPENDING.ordinal())
                .orderBy("createTime", false)
                .limit(1);

        AFEntityMessageHistory history = null;
        try {
            history = (AFEntityMessageHistory) db.findFirst(s);
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
        return history;
    }

    /**
     * Overwrites the single typing entity in place. msgId and md5 are -1 because it never reaches
     * the database.
     */
    public void receiveTypingMessage(String targetUID) {
        AFAccountData accountProxy = AFFacade.getAccountData();
        synchronized (this) {
            if (_entityTyping == null) {
                _entityTyping = new AFEntityMessageHistory();
            }
            _entityTyping.setMsgId(-1);
            _entityTyping.setUID(accountProxy.getUID());
            _entityTyping.setFriendUID(targetUID);
            _entityTyping.setType(MsgContentType.kTYPING.ordinal());
            _entityTyping.setMessage("");
            _entityTyping.setCreateTime(System.currentTimeMillis());
            _entityTyping.setMd5(-1);
            _entityTyping.setAppState(0);
            _entityTyping.setRecvFlags(RecvFlags.kSUCCESS.ordinal());
            _entityTyping.setSendFlags(SendFlags.kSUCCESS.ordinal());
            _entityTyping.setOwn(MsgOwnType.kTARGET.ordinal());
            _entityTyping.setDisplayTime(false);
        }
    }

    /**
     * Returns whether an indicator was present. The null check runs before the lock is taken.
     */
    public boolean removeTyping() {
        if (_entityTyping == null) {
            return false;
        }
        synchronized (this) {
            _entityTyping = null;
            return true;
        }
    }

    /**
     * Finds the stored row for an incoming Msg by owner UID, sender and md5. It returns null when
     * none matches or on error.
     */
    public AFEntityMessageHistory obtain(Msg message) {
        AFAccountData proxyAccount = AFFacade.getAccountData();
        DbUtils db = AFFacade.getDB();

        Selector s = Selector.from(AFEntityMessageHistory.class)
                .where("UID", "==", proxyAccount.getUID())
                .and("friendUID", "==", message.getFrom_uid())
                .and("md5", "==", message.getMd());

        AFEntityMessageHistory history = null;
        try {
            history = (AFEntityMessageHistory) db.findFirst(s);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return history;
    }

    public void addEntityToMemory(AFEntityMessageHistory entity) {
        synchronized (this) {
            _messages.add(entity);
        }
    }


    /**
     * Loads one page of older history. The cursor is the createTime of the oldest in-memory
     * message, or Long.MAX_VALUE when the list is empty. If AFBranch returns a null selector,
     * nothing is loaded.
     */
    public void fetchMessages() {
        long time = Long.MAX_VALUE;

        synchronized (this) {
            if (!_messages.isEmpty()) {
                time = _messages.get(0).getCreateTime();
            }
        }

        DbUtils db = AFFacade.getDB();

        Selector s = Selector.from(AFEntityMessageHistory.class);

        s = AFBranch.get().history_buildMessageSelector(s, time);

        if (s != null) {
            try {
                List<AFEntityMessageHistory> messages = db.findAll(s);

                // Keeps the tail of the result, then prepends it so earlier messages stay ahead of
                // those already shown.
                if (messages.size() > PULL_REFRESH_COUNT) {
                    int start = messages.size() - PULL_REFRESH_COUNT;
                    messages = messages.subList(start, messages.size());
                }

                synchronized (this) {
                    _messages.addAll(0, messages);
                }
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Reads rows whose receive flag is not pending and whose app_state is non-zero, newest first.
     * A row is appended to memory only when it matches the UID and friendUID of the first
     * in-memory message, so nothing is appended while the list is empty. Every fetched row gets
     * app_state 0 and is updated, appended or not.
     */
    public void fetchBackgroundMessages() {
        DbUtils db = AFFacade.getDB();

        Selector s = Selector.from(AFEntityMessageHistory.class)
                .where("recvFlags", "!=", RecvFlags.kPENDING.ordinal())
                .and("app_state", "!=", 0)
                .orderBy("createTime", false);

        try {
            List<AFEntityMessageHistory> messages = db.findAll(s);
            for (AFEntityMessageHistory message : messages) {
                synchronized (this) {
                    if (_messages.size() > 0) {
                        AFEntityMessageHistory item = _messages.get(0);
                        if (item.getFriendUID().equals(message.getFriendUID()) && item.getUID().equals(message.getUID())) {
                            _messages.add(message);
                        }
                    }
                }
                message.setAppState(0);
                db.update(message);
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Clearing first makes fetchMessages use the Long.MAX_VALUE cursor, so it loads the latest
     * page.
     */
    public void initialMessage() {
        synchronized (this) {
            _messages.clear();
        }
        fetchMessages();
    }

    /**
     * Returns the live list, not a copy. The lock covers only the return, so iterating without
     * holding this proxy's lock can race with appends.
     */
    public List<AFEntityMessageHistory> getMessage() {
        synchronized (this) {
            return _messages;
        }
    }

    /**
     * Returns a new list of the kPICTURE entries. A stored type outside the enum range would throw
     * ArrayIndexOutOfBoundsException.
     */
    public List<AFEntityMessageHistory> getMessageOnlyPicture() {
        List<AFEntityMessageHistory> result = new ArrayList<>();

        synchronized (this) {

            for (AFEntityMessageHistory entity : _messages) {
                if (MsgContentType.values()[entity.getType()] == MsgContentType.kPICTURE) {
                    result.add(entity);
                }
            }
            return result;
        }
    }

    /**
     * Matches on md5 alone, across every owner and conversation, and returns the first hit or
     * null.
     */
    private AFEntityMessageHistory getMessage(long md5) {
        DbUtils db = AFFacade.getDB();
        Selector s = Selector.from(AFEntityMessageHistory.class)
                .where("md5", "==", md5);

        AFEntityMessageHistory history = null;
        try {
            history = (AFEntityMessageHistory) db.findFirst(s);
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
        return history;
    }

    /**
     * The selector comes from AFBranch. displayTime uses this result as the previous message.
     */
    public AFEntityMessageHistory getLatestMessage(String uid, String friendUID) {
        DbUtils db = AFFacade.getDB();

        Selector s = Selector.from(AFEntityMessageHistory.class);

        s = AFBranch.get().history_buildLatestOneSelector(s, uid, friendUID);

        AFEntityMessageHistory history = null;
        try {
            history = (AFEntityMessageHistory) db.findFirst(s);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        return history;
    }

    public void readReceiveMessage(AFEntityMessageHistory entity) {
        entity.setReadFlags(1);
        try {
            _db.update(entity);
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Counts by loading every unread row for the account. -1 signals a query error, which keeps it
     * distinct from 0.
     */
    public int getAllUnreadMessage() {
        AFAccountData proxyAccount = AFFacade.getAccountData();
        Selector s = Selector.from(AFEntityMessageHistory.class)
                .where("UID", "==", proxyAccount.getUID())
                .and("readFlags", "==", 0);

        int size;
        try {
            List<AFEntityMessageHistory> ret = _db.findAll(s);
            size = ret.size();
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
            size = -1;
        }
        return size;
    }

    public int getUnreadMessage(String friendUID) {
        AFAccountData proxyAccount = AFFacade.getAccountData();
        Selector s = Selector.from(AFEntityMessageHistory.class)
                .where("UID", "==", proxyAccount.getUID())
                .and("friendUID", "==", friendUID)
                .and("readFlags", "==", 0);

        int size;
        try {
            List<AFEntityMessageHistory> ret = _db.findAll(s);
            size = ret.size();
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
            size = -1;
        }
        return size;
    }

    /**
     * All unread rows of this pair are marked read in one updateAll, skipped when the result is
     * null.
     */
    public void readAllMessage(String friendUID) {
        AFAccountData proxyAccount = AFFacade.getAccountData();
        Selector s = Selector.from(AFEntityMessageHistory.class)
                .where("UID", "==", proxyAccount.getUID())
                .and("friendUID", "==", friendUID)
                .and("readFlags", "==", 0);

        try {
            List<AFEntityMessageHistory> entities = _db.findAll(s);
            if (entities != null) {
                for (AFEntityMessageHistory history : entities) {
                    history.setReadFlags(1);
                }
                _db.updateAll(entities);
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * One folder per pair under external storage, named by the hash of uid followed by friendUID,
     * so swapping the two gives a different folder. The mkdirs result is ignored. msg_id 42 gives
     * 42.jpg.
     */
    public File createPictureFile(String uid, String friendUID, long msg_id) {
        String md5 = AFCommonUtils.generateMD5(uid + friendUID);
        File dir = new File(Environment.getExternalStorageDirectory(), "afs/chat/" + md5);
        dir.mkdirs();

        return new File(dir, String.valueOf(msg_id) + ".jpg");
    }

    /**
     * Same layout as createPictureFile, but under chat_thumb.
     */
    public File createThumbnailFile(String uid, String friendUID, long msg_id) {
        String md5 = AFCommonUtils.generateMD5(uid + friendUID);
        File dir = new File(Environment.getExternalStorageDirectory(), "afs/chat_thumb/" + md5);
        dir.mkdirs();

        return new File(dir, String.valueOf(msg_id) + ".jpg");
    }

    public boolean isSendTyping() {
        synchronized (this) {
            return _sendTyping;
        }
    }

    public void setSendTyping(boolean typing) {
        synchronized (this) {
            _sendTyping = typing;
        }
    }

    /**
     * Unlike the typing flags, the two time fields are read and written without the lock.
     */
    public long getSendTypingTime() {
        return _sendTypingTime;
    }

    public void setSendTypingTime(long typingStartTime) {
        _sendTypingTime = typingStartTime;
    }

    public AFEntityMessageHistory getTypingEntity() {
        return _entityTyping;
    }

    public boolean isReceiveTyping() {
        synchronized (this) {
            return receiveTyping;
        }
    }

    public void setReceiveTyping(boolean receiveTyping) {
        synchronized (this) {
            this.receiveTyping = receiveTyping;
        }
    }

    public long getReceiveTypingTime() {
        return receiveTypingTime;
    }

    public void setReceiveTypingTime(long receiveTypingTime) {
        this.receiveTypingTime = receiveTypingTime;
    }

    /**
     * Defaults the send state to kSUCCESS.
     */
    public AFEntityMessageHistory createCall(String uid, String friendUID, long time, boolean isVideo, MsgOwnType type) {
        return createCall(uid, friendUID, time, isVideo, type, SendFlags.kSUCCESS);
    }

    /**
     * Replaces _entityRTC with a saved call row whose text starts as the cancelled message, until
     * acceptCall or setCallType rewrites it. The md5 comes from uid, friendUID, time and content
     * with no clock value, so equal inputs give an equal key. saveBindingId sets the id that later
     * updates rely on. A save failure is only logged, and the entity is still returned.
     */
    public AFEntityMessageHistory createCall(String uid, String friendUID, long time, boolean isVideo, MsgOwnType type, SendFlags state) {
        _entityRTC = new AFEntityMessageHistory();

        String content = AFFacade.getContext().getString(R.string.chat_call_type_cancelled);

        String strMD5 = AFCommonUtils.generateMD5(uid + friendUID + time + content);
        BigInteger bi = new BigInteger(strMD5, 16);

        _entityRTC.setMsgId(-1);
        _entityRTC.setUID(uid);
        _entityRTC.setFriendUID(friendUID);
        _entityRTC.setType(isVideo ? MsgContentType.kVIDEO.ordinal() : MsgContentType.kAUDIO.ordinal());
        _entityRTC.setMessage(content);
        _entityRTC.setCreateTime(time);
        _entityRTC.setMd5(bi.longValue());
        _entityRTC.setSendFlags(state.ordinal());
        _entityRTC.setRecvFlags(RecvFlags.kSUCCESS.ordinal());
        _entityRTC.setAppState(0);
        _entityRTC.setOwn(type.ordinal());
        _entityRTC.setDisplayTime(displayTime(uid, friendUID, time));
        _entityRTC.setReadFlags(1);

        synchronized (this) {
            try {
                _db.saveBindingId(_entityRTC);
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
            }
        }

        return _entityRTC;
    }

    public void acceptCall(boolean isVideo, long time) {
        if (_entityRTC == null) {
            return;
        }

        String duration = AFFacade.getContext().getString(R.string.chat_call_type_duration);

        // The text is the localized duration label, a space, then time formatted by AFCommonUtils.
        // The call type is set again from isVideo.
        String content = duration + " " + AFCommonUtils.getStringFromSystemMillis(time);

        _entityRTC.setMessage(content);
        _entityRTC.setType(isVideo ? MsgContentType.kVIDEO.ordinal() : MsgContentType.kAUDIO.ordinal());

        try {
            _db.update(_entityRTC);
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * kCANCEL and kACCEPTED have no case of their own and fall to the not-connected text.
     */
    public void setCallType(RTCType type) {
        if (_entityRTC == null) {
            return;
        }

        String content;

        switch (type) {
            case kREFUSED:
                content = AFFacade.getContext().getString(R.string.chat_call_type_refused);
                break;

            case kNOT_CONNECTED:
                content = AFFacade.getContext().getString(R.string.chat_call_type_not_connected);
                break;

            case kNoAnswer:
                content = AFFacade.getContext().getString(R.string.chat_call_type_no_answer);
                break;

            default:
                content = AFFacade.getContext().getString(R.string.chat_call_type_not_connected);
                break;
        }

        _entityRTC.setMessage(content);

        try {
            _db.update(_entityRTC);
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    public AFEntityMessageHistory getSelectedImage() {
        return _entitySelectedImage;
    }

    public void setSelectedImage(AFEntityMessageHistory _entitySelectedImage) {
        this._entitySelectedImage = _entitySelectedImage;
    }

    public static final int ALBUM_REQUEST_CODE = 11;

    /**
     * Ordinals are stored in the type column and read from the received payload's "type", so
     * reordering or inserting values changes the meaning of saved rows and incoming messages.
     */
    public enum MsgContentType {
        kTEXT,
        kYO,
        kPICTURE,
        kEMOTION,
        kVIDEO,
        kAUDIO,
        kTYPING,
        kDELETE,
        kAUTOMATCHED,
    }

    /**
     * An outgoing message moves from kPENDING to kSENDING and then to kSUCCESS or kFAILURE.
     * fixSendMessage turns leftover kSENDING rows into kFAILURE. Ordinals are persisted.
     */
    public enum SendFlags {
        kPENDING,
        kSENDING,
        kSUCCESS,
        kFAILURE,
    }

    /**
     * Incoming rows start at whatever flag addMessage is given; obtainPendingRECV looks for
     * kPENDING.
     */
    public enum RecvFlags {
        kPENDING,
        kSUCCESS,
    }

    /**
     * kME marks rows this account sent, and kTARGET marks rows from the friend, including typing,
     * delete and call notices.
     */
    public enum MsgOwnType {
        kME,
        kTARGET,
    }

    public enum RTCType {
        kCANCEL,
        kACCEPTED,
        kREFUSED,
        kNoAnswer,
        kNOT_CONNECTED,
    }
}
