// Stand-in for the app's backend service: KnockerService (src/main/thrift) with its state kept in
// memory. Messages for a user go out through the push server and wait in an inbox until delivered.
package backend;

import com.x.dauglas.atfirstsight.thrift.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Knocker implements KnockerService.Iface {
    static final int SEEK_WAIT = 15, CHAT_DURATION = 60, PAGE_SIZE = 20;

    static class User {
        String fbId, token, deviceId, language;
        UserInfo info;
        boolean hasInfo, available;
        long deleteAt, changeVersion, seekingSince;
        SexualType sexual;
        double longitude, latitude;
        String location = "";
        Map<Long, Msg> inbox = new LinkedHashMap<Long, Msg>();
    }

    /** A user's registration to one QR auto-match. */
    static class QRJoin {
        String uid, school;
        int limit, matched;
        boolean onlySchoolmate;
    }

    /** Counts between two users: [0] messages and [1] yos sent by the first to the second. */
    static class Stat {
        int[] sent = new int[2];
    }

    private final Push _push;
    private final Map<String, User> _users = new HashMap<String, User>();
    private final Map<String, String> _uidByFb = new HashMap<String, String>();
    private final Map<String, Map<String, Long>> _friends = new HashMap<String, Map<String, Long>>();
    private final Map<String, FriendSource> _sources = new HashMap<String, FriendSource>();
    private final Map<String, Stat> _stats = new HashMap<String, Stat>();
    private final Map<String, int[]> _callSeconds = new HashMap<String, int[]>();
    private final Set<Long> _reportedCalls = new HashSet<Long>();
    private final List<String> _likes = new ArrayList<String>();
    private final Map<String, List<QRJoin>> _qr = new HashMap<String, List<QRJoin>>();
    private final Map<String, Integer> _schoolMatches = new HashMap<String, Integer>();
    private long _nextUid = 10001, _nextMsgId = 1, _nextSession = 1;

    public Knocker(Push push) {
        _push = push;
    }

    private User auth(String uid, String token) {
        User u = _users.get(uid);
        if (u == null || u.token == null || !u.token.equals(token)) return null;
        if (u.deleteAt != 0 && System.currentTimeMillis() >= u.deleteAt) return null;
        return u;
    }

    public synchronized boolean signedIn(String uid, String token) {
        return auth(uid, token) != null;
    }

    private User known(String uid) {
        User u = _users.get(uid);
        return u == null || (u.deleteAt != 0 && System.currentTimeMillis() >= u.deleteAt) ? null : u;
    }

    /** A new Msg from one user to another, stamped in microseconds as FetchMsgs' now is. */
    private Msg send(String from, String to, MType type, String payload) {
        Msg m = new Msg(_nextMsgId++, System.currentTimeMillis() * 1000, from, payload == null ? "" : payload, type);
        m.setChange_version(_users.get(to).changeVersion);
        return m;
    }

    /** Pushes m to the target's connections, or keeps it in its inbox for FetchMsgs. */
    private void deliver(String to, Msg m) {
        if (!_push.deliver(to, null, m)) _users.get(to).inbox.put(m.msg_id, m);
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + " " + b : b + " " + a;
    }

    private boolean areFriends(String a, String b) {
        Map<String, Long> f = _friends.get(a);
        return f != null && f.containsKey(b);
    }

    private void befriend(String a, String b, FriendSource source, MType type) {
        long now = System.currentTimeMillis() * 1000; // microseconds, as Msg.send_time
        for (String[] ab : new String[][]{{a, b}, {b, a}}) {
            Map<String, Long> f = _friends.get(ab[0]);
            if (f == null) _friends.put(ab[0], f = new LinkedHashMap<String, Long>());
            f.put(ab[1], now);
            _users.get(ab[0]).changeVersion++;
        }
        _sources.put(pair(a, b), source);
        for (String[] ab : new String[][]{{a, b}, {b, a}}) {
            Msg m = send(ab[1], ab[0], type, "");
            m.setUser(friendInfo(ab[0], ab[1]));
            deliver(ab[0], m);
        }
    }

    private UserInfo friendInfo(String uid, String friend) {
        UserInfo info = new UserInfo(_users.get(friend).info);
        Map<String, Long> f = _friends.get(uid);
        if (f != null && f.containsKey(friend)) {
            info.setBecome_friends_time(f.get(friend));
            info.setSource(_sources.get(pair(uid, friend)));
        }
        return info;
    }

    /** Whether a user of type a and one of type b may be paired; DEMO_ types go only with DEMO_ types. */
    private static boolean suit(SexualType a, SexualType b) {
        String x = a.name(), y = b.name();
        return x.startsWith("DEMO_") == y.startsWith("DEMO_") && wants(x, y) && wants(y, x);
    }

    /** Whether type x's wanted gender (its last letter, _ either) admits type y's own (the letter before). */
    private static boolean wants(String x, String y) {
        return x.endsWith("_") || x.charAt(x.length() - 1) == y.charAt(y.length() - 2);
    }

    private Msg matched(MType type, User from, String fromUid, String to, long sid) {
        Msg m = send(fromUid, to, type, "");
        m.setUser(from.info);
        m.setSession_id(sid);
        m.setRandom_chat_duration(CHAT_DURATION);
        m.setLongitude(from.longitude);
        m.setLatitude(from.latitude);
        m.setLocation(from.location);
        return m;
    }

    private Msg sessionMsg(String from, String to, MType type, long sid, String payload) {
        Msg m = send(from, to, type, payload);
        m.setSession_id(sid);
        return m;
    }

    @Override
    public synchronized LoginAns Login(LoginReq req) {
        LoginAns ans = new LoginAns();
        String uid = _uidByFb.get(req.identify);
        User u = uid == null ? null : _users.get(uid);
        if (u != null && u.deleteAt != 0 && System.currentTimeMillis() >= u.deleteAt) {
            Map<String, Long> friends = _friends.remove(uid);
            if (friends != null) for (String f : friends.keySet()) _friends.get(f).remove(uid);
            _users.remove(uid);
            for (List<QRJoin> joins : _qr.values()) joins.removeIf(j -> !_users.containsKey(j.uid));
            u = null;
        }
        if (u == null) {
            uid = String.valueOf(_nextUid++);
            u = new User();
            u.fbId = req.identify;
            u.info = new UserInfo(uid, "", "", (byte) 0, (byte) 0, "", "", 0);
            _users.put(uid, u);
            _uidByFb.put(req.identify, uid);
        }
        ans.deletion_cancelled = u.deleteAt != 0;
        u.deleteAt = 0;
        u.token = UUID.randomUUID().toString();
        ans.ret = ReturnCode.Okay;
        ans.uid = uid;
        ans.token = u.token;
        ans.need_userinfo = !u.hasInfo;
        ans.info = u.info;
        return ans;
    }

    @Override
    public synchronized LogoutAns Logout(LogoutReq req) {
        User u = auth(req.uid, req.token);
        if (u == null) return new LogoutAns(ReturnCode.AuthFail);
        u.token = null;
        u.available = false;
        u.seekingSince = 0;
        return new LogoutAns(ReturnCode.Okay);
    }

    @Override
    public synchronized CheckStatusAns CheckStatus(CheckStatusReq req) {
        return new CheckStatusAns(auth(req.uid, req.token) == null ? ReturnCode.AuthFail : ReturnCode.Okay);
    }

    @Override
    public synchronized UpdateDeviceInfoAns UpdateDeviceInfo(UpdateDeviceInfoReq req) {
        User u = auth(req.uid, req.token);
        if (u == null) return new UpdateDeviceInfoAns(ReturnCode.AuthFail);
        // Another device takes the account: its push connections from other devices are kicked, live only.
        if (!req.device_id.equals(u.deviceId)) _push.deliver(req.uid, req.device_id, send("", req.uid, MType.MSG_BE_KICKED, ""));
        u.deviceId = req.device_id;
        return new UpdateDeviceInfoAns(ReturnCode.Okay);
    }

    @Override
    public synchronized UpdateUserInfoAns UpdateUserInfo(UpdateUserInfoReq req) {
        User u = auth(req.uid, req.token);
        if (u == null) return new UpdateUserInfoAns(ReturnCode.AuthFail);
        UserInfo i = u.info;
        if (req.isSetAvatar()) i.setAvatar(req.avatar);
        if (req.isSetGender()) i.setGender(req.gender);
        if (req.isSetLanguage()) u.language = req.language;
        if (req.isSetNickname()) i.setNickname(req.nickname);
        if (req.isSetBio()) i.setBio(req.bio);
        if (req.isSetSexual_orientation()) i.setSexual_orientation(req.sexual_orientation);
        if (req.isSetBirthday()) i.setBirthday(req.birthday);
        u.hasInfo = true;
        Map<String, Long> friends = _friends.get(req.uid);
        if (friends != null) for (String f : friends.keySet()) deliver(f, send(req.uid, f, MType.MSG_FRIEND_PROFILE_CHANGED, ""));
        return new UpdateUserInfoAns(ReturnCode.Okay);
    }

    @Override
    public synchronized GetUserInfoAns GetUserInfo(GetUserInfoReq req) {
        User u = known(req.target_uid);
        return u == null ? new GetUserInfoAns(ReturnCode.NotFound, null) : new GetUserInfoAns(ReturnCode.Okay, u.info);
    }

    @Override
    public synchronized DeferredDeleteAccountAns DeferredDeleteAccount(DeferredDeleteAccountReq req) {
        User u = auth(req.uid, req.token);
        if (u == null) return new DeferredDeleteAccountAns(ReturnCode.AuthFail);
        u.deleteAt = System.currentTimeMillis() + req.delay * 1000L;
        return new DeferredDeleteAccountAns(ReturnCode.Okay);
    }

    @Override
    public synchronized Random10Ans Random10(Random10Req req) {
        Random10Ans ans = new Random10Ans();
        User u = auth(req.uid, req.token);
        if (u == null) {
            ans.ret = ReturnCode.AuthFail;
            return ans;
        }
        u.longitude = req.longitude;
        u.latitude = req.latitude;
        u.sexual = req.sexual;
        long now = System.currentTimeMillis();
        u.seekingSince = now;
        for (Map.Entry<String, User> e : _users.entrySet()) {
            User peer = e.getValue();
            if (peer == u || peer.seekingSince == 0 || now - peer.seekingSince > SEEK_WAIT * 1000L || !suit(u.sexual, peer.sexual)) continue;
            peer.seekingSince = u.seekingSince = 0;
            long sid = _nextSession++;
            deliver(e.getKey(), matched(MType.MSG_MATCHED, u, req.uid, e.getKey(), sid));
            deliver(req.uid, matched(MType.MSG_MATCHED, peer, e.getKey(), req.uid, sid));
            break;
        }
        ans.ret = ReturnCode.Okay;
        ans.wait = SEEK_WAIT;
        ans.random_chat_duration = CHAT_DURATION;
        return ans;
    }

    @Override
    public synchronized StopRandom10Ans StopRandom10(StopRandom10Req req) {
        User u = auth(req.uid, req.token);
        if (u == null) return new StopRandom10Ans(ReturnCode.AuthFail);
        u.seekingSince = 0;
        return new StopRandom10Ans(ReturnCode.Okay);
    }

    @Override
    public synchronized GetRandomUserAns GetRandomUser(GetRandomUserReq req) {
        GetRandomUserAns ans = new GetRandomUserAns();
        User u = auth(req.uid, req.token);
        if (u == null) {
            ans.ret = ReturnCode.AuthFail;
            return ans;
        }
        u.longitude = req.longitude;
        u.latitude = req.latitude;
        u.location = req.location;
        ans.ret = ReturnCode.Okay;
        for (Map.Entry<String, User> e : _users.entrySet()) {
            User peer = e.getValue();
            if (peer == u || !peer.available || known(e.getKey()) == null || !suit(req.sexual, peer.sexual)) continue;
            peer.available = false;
            long sid = _nextSession++;
            deliver(e.getKey(), matched(MType.MSG_ASYNC_MATCHED, u, req.uid, e.getKey(), sid));
            ans.user = peer.info;
            ans.session_id = sid;
            ans.longitude = peer.longitude;
            ans.latitude = peer.latitude;
            ans.location = peer.location;
            ans.random_chat_duration = CHAT_DURATION;
            break;
        }
        return ans;
    }

    @Override
    public synchronized AvailableAns Available(AvailableReq req) {
        User u = auth(req.uid, req.token);
        if (u == null) return new AvailableAns(ReturnCode.AuthFail);
        u.available = true;
        u.sexual = req.sexual;
        u.longitude = req.longitude;
        u.latitude = req.latitude;
        u.location = req.location;
        return new AvailableAns(ReturnCode.Okay);
    }

    @Override
    public synchronized UnavailableAns Unavailable(UnavailableReq req) {
        User u = auth(req.uid, req.token);
        if (u == null) return new UnavailableAns(ReturnCode.AuthFail);
        u.available = false;
        return new UnavailableAns(ReturnCode.Okay);
    }

    @Override
    public synchronized LikeAns Like(LikeReq req) {
        LikeAns ans = new LikeAns();
        User u = auth(req.uid, req.token);
        ans.ret = u == null ? ReturnCode.AuthFail : known(req.target_uid) == null ? ReturnCode.NotFound : ReturnCode.Okay;
        if (ans.ret != ReturnCode.Okay) return ans;
        if (!_likes.contains(req.uid + " " + req.target_uid)) _likes.add(req.uid + " " + req.target_uid);
        deliver(req.target_uid, sessionMsg(req.uid, req.target_uid, MType.MSG_LIKE, req.session_id, ""));
        if (_likes.remove(req.target_uid + " " + req.uid)) {
            _likes.remove(req.uid + " " + req.target_uid);
            ans.state = Random10State.PEER_LIKE;
            if (!areFriends(req.uid, req.target_uid)) befriend(req.uid, req.target_uid, FriendSource.NORMAL, MType.MSG_NEW_FRIEND);
        }
        ans.change_version = u.changeVersion;
        return ans;
    }

    @Override
    public synchronized DislikeAns Dislike(DislikeReq req) {
        if (auth(req.uid, req.token) == null) return new DislikeAns(ReturnCode.AuthFail);
        if (known(req.target_uid) == null) return new DislikeAns(ReturnCode.NotFound);
        _likes.remove(req.uid + " " + req.target_uid);
        deliver(req.target_uid, sessionMsg(req.uid, req.target_uid, MType.MSG_DISLIKE, req.session_id, ""));
        return new DislikeAns(ReturnCode.Okay);
    }

    @Override
    public synchronized CallAns Call(CallReq req) {
        User u = auth(req.uid, req.token);
        if (u == null) return new CallAns(ReturnCode.AuthFail, 0);
        if (known(req.target_uid) == null) return new CallAns(ReturnCode.NotFound, 0);
        long sid = _nextSession++;
        Msg m = sessionMsg(req.uid, req.target_uid, MType.MSG_CALL, sid, "");
        m.setIs_video_call(req.is_video);
        m.setUser(u.info);
        deliver(req.target_uid, m);
        return new CallAns(ReturnCode.Okay, sid);
    }

    private ReturnCode relay(String uid, String token, String target, MType type, long sid, String payload) {
        if (auth(uid, token) == null) return ReturnCode.AuthFail;
        if (known(target) == null) return ReturnCode.InvalidParam;
        deliver(target, sessionMsg(uid, target, type, sid, payload));
        return ReturnCode.Okay;
    }

    @Override
    public synchronized AcceptCallAns AcceptCall(AcceptCallReq req) {
        return new AcceptCallAns(relay(req.uid, req.token, req.target_uid, MType.MSG_ACCEPT_CALL, req.session_id, ""));
    }

    @Override
    public synchronized RejectCallAns RejectCall(RejectCallReq req) {
        return new RejectCallAns(relay(req.uid, req.token, req.target_uid, MType.MSG_REJECT_CALL, req.session_id, req.payload));
    }

    @Override
    public synchronized CancelCallAns CancelCall(CancelCallReq req) {
        return new CancelCallAns(relay(req.uid, req.token, req.target_uid, MType.MSG_CANCEL_CALL, req.session_id, ""));
    }

    @Override
    public synchronized HangupCallAns HangupCall(HangupCallReq req) {
        return new HangupCallAns(relay(req.uid, req.token, req.target_uid, MType.MSG_HANGUP_CALL, req.session_id, ""));
    }

    @Override
    public synchronized PeerChannelAns PeerChannel(PeerChannelReq req) {
        return new PeerChannelAns(relay(req.uid, req.token, req.target_uid, MType.MSG_PEER_CHANNEL, req.session_id, req.payload));
    }

    @Override
    public synchronized ReportCallDurationAns ReportCallDuration(ReportCallDurationReq req) {
        if (auth(req.uid, req.token) == null) return new ReportCallDurationAns(ReturnCode.AuthFail);
        // Both sides of a call report it; its session counts once.
        if (!_reportedCalls.add(req.session_id)) return new ReportCallDurationAns(ReturnCode.Okay);
        int[] s = _callSeconds.get(pair(req.uid, req.target_uid));
        if (s == null) _callSeconds.put(pair(req.uid, req.target_uid), s = new int[2]);
        s[req.is_video ? 0 : 1] += Math.max(0, req.duration);
        return new ReportCallDurationAns(ReturnCode.Okay);
    }

    private ReturnCode chat(String uid, String token, String target, MType type, String payload, String summary, long md) {
        if (auth(uid, token) == null) return ReturnCode.AuthFail;
        if (known(target) == null) return ReturnCode.NotFound;
        Stat s = _stats.get(uid + " " + target);
        if (s == null) _stats.put(uid + " " + target, s = new Stat());
        s.sent[type == MType.MSG_YO ? 1 : 0]++;
        Msg m = send(uid, target, type, payload);
        m.setMd(md);
        deliver(target, m);
        return ReturnCode.Okay;
    }

    @Override
    public synchronized SendMsgAns SendMsg(SendMsgReq req) {
        return new SendMsgAns(chat(req.uid, req.token, req.target_uid, req.type, req.payload, req.summary, req.md));
    }

    @Override
    public synchronized SendEmotionAns SendEmotion(SendEmotionReq req) {
        return new SendEmotionAns(chat(req.uid, req.token, req.target_uid, MType.MSG_CHAT, req.emotion, "", 0));
    }

    @Override
    public synchronized FetchMsgsAns FetchMsgs(FetchMsgsReq req) {
        User u = auth(req.uid, req.token);
        if (u == null) return new FetchMsgsAns(ReturnCode.AuthFail, new ArrayList<Msg>(), 0);
        return new FetchMsgsAns(ReturnCode.Okay, new ArrayList<Msg>(u.inbox.values()), System.currentTimeMillis() * 1000);
    }

    @Override
    public synchronized DelMsgsAns DelMsgs(DelMsgsReq req) {
        User u = auth(req.uid, req.token);
        if (u == null) return new DelMsgsAns(ReturnCode.AuthFail);
        for (Long id : req.msg_ids) u.inbox.remove(id);
        return new DelMsgsAns(ReturnCode.Okay);
    }

    @Override
    public synchronized TypingAns Typing(TypingReq req) {
        if (auth(req.uid, req.token) == null) return new TypingAns(ReturnCode.AuthFail);
        if (known(req.target_uid) == null) return new TypingAns(ReturnCode.NotFound);
        // Typing is only worth something live, so it is not kept for an offline target.
        _push.deliver(req.target_uid, null, send(req.uid, req.target_uid, MType.MSG_TYPING, "{\"stop\":" + req.stop + "}"));
        return new TypingAns(ReturnCode.Okay);
    }

    @Override
    public synchronized GetFriendListAns GetFriendList(GetFriendListReq req) {
        GetFriendListAns ans = new GetFriendListAns(ReturnCode.AuthFail, new ArrayList<UserInfo>(), 0);
        if (auth(req.uid, req.token) == null) return ans;
        List<String> all = _friends.containsKey(req.uid) ? new ArrayList<String>(_friends.get(req.uid).keySet()) : new ArrayList<String>();
        for (int i = req.page * PAGE_SIZE; i >= 0 && i < all.size() && i < (req.page + 1) * PAGE_SIZE; i++) {
            ans.friends.add(friendInfo(req.uid, all.get(i)));
        }
        ans.total_pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        ans.ret = ReturnCode.Okay;
        return ans;
    }

    @Override
    public synchronized GetFriendInfoAns GetFriendInfo(GetFriendInfoReq req) {
        if (auth(req.uid, req.token) == null) return new GetFriendInfoAns(ReturnCode.AuthFail, null);
        if (!areFriends(req.uid, req.target_uid)) return new GetFriendInfoAns(ReturnCode.NotFound, null);
        return new GetFriendInfoAns(ReturnCode.Okay, friendInfo(req.uid, req.target_uid));
    }

    @Override
    public synchronized GetIntimacyAns GetIntimacy(GetIntimacyReq req) {
        GetIntimacyAns ans = new GetIntimacyAns();
        if (auth(req.uid, req.token) == null) {
            ans.ret = ReturnCode.AuthFail;
            return ans;
        }
        Stat out = _stats.get(req.uid + " " + req.target_uid), in = _stats.get(req.target_uid + " " + req.uid);
        int[] calls = _callSeconds.get(pair(req.uid, req.target_uid));
        ans.send_msgs = out == null ? 0 : out.sent[0];
        ans.send_yos = out == null ? 0 : out.sent[1];
        ans.recv_msgs = in == null ? 0 : in.sent[0];
        ans.recv_yos = in == null ? 0 : in.sent[1];
        ans.video_chat_duration = calls == null ? 0 : calls[0];
        ans.voice_chat_duration = calls == null ? 0 : calls[1];
        ans.score = ans.send_msgs + ans.recv_msgs + 2 * (ans.send_yos + ans.recv_yos)
                + (ans.video_chat_duration + ans.voice_chat_duration) / 60;
        ans.ret = ReturnCode.Okay;
        return ans;
    }

    @Override
    public synchronized RemoveFriendAns RemoveFriend(RemoveFriendReq req) {
        User u = auth(req.uid, req.token);
        if (u == null) return new RemoveFriendAns(ReturnCode.AuthFail, 0);
        if (!areFriends(req.uid, req.target_uid)) return new RemoveFriendAns(ReturnCode.InvalidState, u.changeVersion);
        _friends.get(req.uid).remove(req.target_uid);
        _friends.get(req.target_uid).remove(req.uid);
        u.changeVersion++;
        _users.get(req.target_uid).changeVersion++;
        deliver(req.target_uid, send(req.uid, req.target_uid, MType.MSG_BE_REMOVED, ""));
        return new RemoveFriendAns(ReturnCode.Okay, u.changeVersion);
    }

    @Override
    public synchronized JoinQRAutoMatchAns JoinQRAutoMatch(JoinQRAutoMatchReq req) {
        User u = auth(req.uid, req.token);
        if (u == null) return new JoinQRAutoMatchAns(ReturnCode.AuthFail);
        List<QRJoin> joins = _qr.get(req.qid);
        if (joins == null) _qr.put(req.qid, joins = new ArrayList<QRJoin>());
        QRJoin me = null;
        for (QRJoin j : joins) if (j.uid.equals(req.uid)) me = j;
        if (me == null) {
            joins.add(me = new QRJoin());
            me.uid = req.uid;
        }
        me.school = req.school;
        me.limit = req.limit;
        me.onlySchoolmate = req.only_match_schoolmate;
        for (QRJoin other : joins) {
            if (me.matched >= me.limit) break;
            if (other == me || other.matched >= other.limit || areFriends(me.uid, other.uid)) continue;
            if ((me.onlySchoolmate || other.onlySchoolmate) && !me.school.equals(other.school)) continue;
            me.matched++;
            other.matched++;
            for (String school : new String[]{me.school, other.school}) {
                String key = req.qid + " " + school;
                _schoolMatches.put(key, _schoolMatches.containsKey(key) ? _schoolMatches.get(key) + 1 : 1);
            }
            befriend(me.uid, other.uid, FriendSource.QR_AUTO_MATCH, MType.MSG_QR_AUTO_MATCHED);
        }
        return new JoinQRAutoMatchAns(ReturnCode.Okay);
    }

    @Override
    public synchronized MyQRAutoMatchAns MyQRAutoMatch(MyQRAutoMatchReq req) {
        if (auth(req.uid, req.token) == null) return new MyQRAutoMatchAns(ReturnCode.AuthFail, null);
        List<QRAutoMatchInfo> infos = new ArrayList<QRAutoMatchInfo>();
        for (Map.Entry<String, List<QRJoin>> e : _qr.entrySet()) {
            for (QRJoin j : e.getValue()) {
                if (j.uid.equals(req.uid)) infos.add(new QRAutoMatchInfo(e.getKey(), j.school, j.limit, j.onlySchoolmate));
            }
        }
        return new MyQRAutoMatchAns(ReturnCode.Okay, infos);
    }

    @Override
    public synchronized GetSchoolStatAns GetSchoolStat(GetSchoolStatReq req) {
        Map<String, SchoolStat> stats = new LinkedHashMap<String, SchoolStat>();
        List<QRJoin> joins = _qr.containsKey(req.qid) ? _qr.get(req.qid) : new ArrayList<QRJoin>();
        for (QRJoin j : joins) {
            SchoolStat s = stats.get(j.school);
            if (s == null) {
                Integer m = _schoolMatches.get(req.qid + " " + j.school);
                stats.put(j.school, s = new SchoolStat(j.school, 0, m == null ? 0 : m));
            }
            s.participants++;
        }
        return new GetSchoolStatAns(ReturnCode.Okay, new ArrayList<SchoolStat>(stats.values()));
    }
}
