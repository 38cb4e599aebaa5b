/*
 * Runs one real-time voice or video call with a single target user. On registration it saves the
 * audio mode and switches to communication mode, sets up the pelrilia library and its ICE servers,
 * and builds a session whose callbacks track remote media and connection state. A worker thread
 * then calls runSeek for a timed random match or runFriend for an open-ended friend call. Each
 * loop sets the power and running flags, starts the session, waits up to 30 s to connect, and
 * ticks every 500 ms to push elapsed or remaining time to the UI. Incoming notifications end the
 * call by clearing power, destroying the session, waiting until running is false, then removing
 * this mediator and returning the state handler to idle.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import android.media.AudioManager;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFSeekDelayHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.controller.utils.AFRinger;
import com.x.dauglas.atfirstsight.main.models.AFProxyStatInfo;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFHungUpCallRequest;
import com.x.dauglas.atfirstsight.network.requests.AFReportCallDurationRequest;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.atfirstsight.views.session.MainBodyViewer;
import com.x.dauglas.quickframework.utils.MainThread;

import in.srain.cube.util.Encrypt;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.pelrilia.Pelrilia;
import org.pelrilia.Session;
import org.pelrilia.SessionFactory;
import org.pelrilia.SessionObserver;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

/**
 * PureMVC mediator that owns one pelrilia Session and receives its observer callbacks. It drives
 * the seek countdown or friend call loop on the thread that calls runSeek/runFriend. Teardown
 * handlers clear power and then wait for that loop to clear the running flag.
 */
public class AFSessionRoom extends Mediator implements SessionObserver {
    /**
     * Registration key; every removeMediator call in this class uses it to unregister this room.
     */
    public static final String NAME = "session_room";
    private Session _session;
    private boolean _isVideo;
    private boolean _audioEnable;
    private boolean _videoEnable;
    private UserInfo _targetInfo;
    private SessionObserver.MediaState _remoteVideoState;
    private SessionObserver.MediaState _remoteAudioState;
    private SessionObserver.ConnectionState _connectionState;
    /**
     * Session id of the call. checkRoom requires incoming messages to carry it, and hangup,
     * commitElapse and the skip sender all report it.
     */
    private long _sid;
    private boolean _caller;
    /**
     * Remaining milliseconds of the seek countdown. runSeek sets it to _seekDuration and each
     * countdown step subtracts its measured time. It is written under the room lock, but
     * getSeekTime reads it without the lock.
     */
    private long _seekTime;
    /**
     * Loop switch. runSeek, runFriend and waitBy keep polling only while it is true, and every
     * teardown path sets it false so the loop exits on its next 500 ms tick.
     */
    private boolean _power;
    /**
     * Seek countdown length in milliseconds. It is 120000 (two minutes) unless setSeekDuration
     * replaces it.
     */
    private long _seekDuration;
    /**
     * True while runSeek or runFriend owns the session. Teardown handlers spin on it so they do
     * not remove the mediator while a loop is still ticking.
     */
    private boolean _running;
    /**
     * Milliseconds measured by the current loop. In a counting-down seek it only spans the time
     * since the last countdown step; in a friend call it is the talk time since connection.
     */
    private long _elapse;
    /**
     * Once true, runSeek stops counting down and instead reports time since the last beginTime
     * reset, so the match can no longer time out.
     */
    private boolean _infinite;
    /**
     * Created in onRegister and handed to the session factory as the session's transport.
     */
    private AFRoomChannel _channel;
    /**
     * Outgoing peer strings. Readers peek and then poll, so a message stays at the head until poll
     * is called. The concurrent queue lets producer and consumer threads share it without extra
     * locking.
     */
    private ConcurrentLinkedQueue<String> _channelSendQueue;
    /**
     * Channel messages accepted by SESSION_CHANNEL_RECEIVE after the uid check. They are read with
     * the same peek-then-poll pattern.
     */
    private ConcurrentLinkedQueue<Msg> _channelReceiveQueue;
    /**
     * Start of the current countdown step in runSeek. It is reset each time at least 1000 ms has
     * been deducted.
     */
    private long _beginTime;
    /**
     * Set by SESSION_PAUSE and SESSION_RESUME. While it is true, teardown handlers block in
     * waitForResume, and the seek loop still deducts time but skips UI updates and the timeout
     * check.
     */
    private boolean _pause;
    private AFProxyStatInfo _proxyStatInfo;
    private boolean _admireMe;
    private boolean _admireTarget;
    private AudioManager _am;
    /**
     * Audio mode in effect before onRegister switched to communication mode; onRemove writes it
     * back.
     */
    private int _savedMode;
    /**
     * Set true by SESSION_LOCAL_CREATED and false by destroyLocalView. runFriend waits for it
     * before starting a video call.
     */
    private boolean _isOpenCamera = false;
    /**
     * True for seek loops and false for friend calls. hangup's callbacks send match hang-up
     * statistics only when it is true at callback time.
     */
    private boolean _isRunSeek = false;
    /**
     * One-shot task. runSeek runs it the first time the countdown enters its middle window, then
     * nulls it so it never fires again.
     */
    private Runnable _doFirstHide = new Runnable() {
        @Override
        public void run() {
            AFFacade.get().sendUINotification("SESSION_SEEK_UI_CANCEL");
        }
    };
    /**
     * Runs on every tick in the last 10 s of the countdown. Teardown paths null it so no show
     * notification follows the cancel they send.
     */
    private Runnable _doSecondShow = new Runnable() {
        @Override
        public void run() {
            AFFacade.get().sendUINotification("SESSION_SEEK_UI_SHOW");
        }
    };

    /**
     * No view component is attached. Seek length defaults to 120 s, audio starts enabled, and
     * local video follows is_video. setVideo already writes RoomData and notifies the proximity
     * sensor during construction, so AFFacade must be ready before a room is created.
     */
    public AFSessionRoom(boolean is_video, boolean caller) {
        super(NAME, null);

        _channelSendQueue = new ConcurrentLinkedQueue<String>();
        _channelReceiveQueue = new ConcurrentLinkedQueue<Msg>();
        _remoteVideoState = null;
        _remoteAudioState = null;
        _connectionState = null;
        _seekDuration = 120000;

        setVideo(is_video);
        _videoEnable = is_video;
        _audioEnable = true;
        _caller = caller;
        _proxyStatInfo = AFFacade.getStatInfoProxy();
    }

    public void setSeekDuration(int seconds) {
        // Converts seconds to milliseconds, e.g. 90 gives 90000. The product is computed in int
        // before it is stored in the long field.
        _seekDuration = (seconds) * 1000;
    }

    /**
     * Runs on the thread that delivers the notification. Most teardown cases block that thread,
     * polling every 500 ms until the run loop clears _running.
     */
    @Override
    public void handleNotification(INotification notification) {
        LogUtils.d("SessionRoom: handle " + notification.getName());

        switch (notification.getName()) {
            // Local hang-up. Power goes off first so the run loop leaves its tick loop. Repeating
            // destroy after the loop's own destroy only resends SESSION_UI_DESTROY, because
            // destroyInline skips an already-null session.
            case "SESSION_HANGUP":
                setPower(false);
                destroy();
                boolean isExit = false;
                // An "exit" type means leaving random chat altogether. It suppresses the
                // last-10-seconds reminder, waits for the loop, cancels the main body and records
                // the exit statistic; hangup is told about it so no match statistic is sent.
                if ("exit".equals(notification.getType())) {
                    _doSecondShow = null;
                    AFFacade.get().sendUINotification("SESSION_SEEK_UI_CANCEL");
                    while (isRunning()) {
                        MainThread.sleep(500);
                    }

                    isExit = true;
                    AFFacade.get().sendUINotification(500, "UiSessionMainBodyCancel");

                    AFFacade.get().sendNotification("stat_random_chat_exit");
                } else {
                    // _targetInfo must already be set here, and hangup dereferences it as well.
                    // The friend is selected before the state handler's tapHangupCall runs.
                    AFFriendData friendData = AFFacade.getFriendData();
                    friendData.select(_targetInfo.getUid());

                    while (isRunning()) {
                        MainThread.sleep(500);
                    }

                    AFStateHandler.get().tapHangupCall();
                }

                hangup(isExit);
                AFFacade.get().removeMediator(AFSessionRoom.NAME);
                AFStateHandler.changeTo(new AFIdleHandler());
                break;
            case "SESSION_LOCAL_CREATED":
                setCameraState(true);
                break;
            // Remote side hung up a seek match. It is handled only when both the sender uid and
            // the session id match this room.
            case "SESSION_RECEIVE_SEEK_HANGUP":
                Msg MsgSeekHangup = (Msg) notification.getBody();
                if (checkRoom(MsgSeekHangup)) {
                    waitForResume();
                    destroy();
                    setPower(false);
                    _doSecondShow = null;
                    AFFacade.get().sendUINotification("SESSION_SEEK_UI_CANCEL");

                    while (isRunning()) {
                        MainThread.sleep(500);
                    }

                    // If the match had become infinite, the pair is kept: a success statistic is
                    // sent and the chat with that friend opens. Otherwise the ended screen is
                    // shown.
                    if (isInfinite()) {
                        AFFacade.get().sendNotification("stat_random_chat_match_hangup_status", AFStatType.MatchHangUpStatus.MATCH_HANGUP_SUCCESS);

                        AFFriendData friendData = AFFacade.getFriendData();
                        friendData.select(_targetInfo.getUid());
                        AFFacade.get().sendUINotification("CHAT_UI_OPEN");
                    } else {
                        AFFacade.get().sendUINotification("SESSION_ENDED_UI_SHOW");
                    }

                    AFFacade.get().removeMediator(AFSessionRoom.NAME);
                    AFStateHandler.changeTo(new AFIdleHandler());
                }
                break;
            // Remote side hung up a friend call. Only the sender uid is checked, not the session
            // id.
            case "SESSION_RECEIVE_FRIEND_HANGUP":
                LogUtils.v("statManager SESSION_RECEIVE_FRIEND_HANGUP");
                Msg MsgFriendHangup = (Msg) notification.getBody();
                if (checkRoomUID(MsgFriendHangup)) {
                    waitForResume();
                    destroy();
                    setPower(false);
                    AFFacade.get().sendUINotification("SESSION_FOOTER_UI_CANCEL");
                    AFFacade.get().sendUINotification("UiCallHeaderCancel");

                    while (isRunning()) {
                        MainThread.sleep(500);
                    }

                    AFFacade.get().sendUINotification("UiSessionMainBodyCancel");
                    AFFacade.get().removeMediator(AFSessionRoom.NAME);
                    AFStateHandler.changeTo(new AFIdleHandler());
                }
                break;
            // Queues the channel message and registers this room with AFRoomPeerReceiver. The key
            // is an MD5 of the sender uid concatenated with the session id, e.g. uid "abc" and
            // session 42 hash the string "abc42".
            case "SESSION_CHANNEL_RECEIVE":
                Msg channelMsg = (Msg) notification.getBody();
                if (checkRoomUID(channelMsg)) {
                    addReceiveMsg(channelMsg);
                    String secret = Encrypt.md5(channelMsg.getFrom_uid() + channelMsg.getSession_id());
                    AFRoomPeerReceiver.register(secret, this);
                }
                break;
            // Peer skipped the seek match. This follows the same teardown as a seek hang-up but
            // always ends on the ended screen.
            case "SEEK_SKIPPED":
                Msg skippedMsg = (Msg) notification.getBody();
                if (checkRoom(skippedMsg)) {
                    waitForResume();
                    destroy();
                    setPower(false);
                    _doSecondShow = null;
                    AFFacade.get().sendUINotification("SESSION_SEEK_UI_CANCEL");

                    while (isRunning()) {
                        MainThread.sleep(500);
                    }

                    AFFacade.get().sendUINotification("SESSION_ENDED_UI_SHOW");
                    AFStateHandler.changeTo(new AFIdleHandler());
                    AFFacade.get().removeMediator(AFSessionRoom.NAME);
                }
                break;
            // Skip during the seek-delay phase. This path does not wait for _running. It removes
            // the mediator at once and sends WaitResume to pair with the WaitPause sent on
            // registration.
            case "SEEK_DELAY_SKIPPED":
                Msg delayMsg = (Msg) notification.getBody();
                if (checkRoom(delayMsg)) {
                    waitForResume();
                    destroy();
                    setPower(false);
                    AFFacade.get().removeMediator(AFSessionRoom.NAME);
                    AFFacade.get().sendNotification("WaitResume");
                    AFFacade.get().sendUINotification("SEEK_DELAY_UI_SKIPPED");
                    AFStateHandler.changeTo(new AFIdleHandler());
                }
                break;
            // Local skip. The skip sender is registered with the target uid from RoomData and the
            // current SID before the session is destroyed.
            case "SEEK_SKIP":
                RoomData roomProfile = AFFacade.getRoomData();
                final UserInfo targetInfo = roomProfile.getTargetInfo();
                AFFacade.get().registerMediator(new AFRoomSkipSender(targetInfo.getUid(), getSID()));
                destroy();
                setPower(false);
                _doSecondShow = null;

                while (isRunning()) {
                    MainThread.sleep(500);
                }

                AFFacade.get().sendUINotification("SESSION_SEEK_UI_CANCEL");
                MainThread.sleep(500);
                AFFacade.get().sendUINotification("UiSessionMainBodyCancel");
                AFFacade.get().removeMediator(AFSessionRoom.NAME);

                // Only the calling side schedules a new search, 500 ms after this room is removed.
                if (_caller) {
                    MainThread.runDelay(new Runnable() {
                        @Override
                        public void run() {
                            AFFacade.get().sendAsyncNotification("SEEK_START");
                        }
                    }, 500);
                }

                break;
            case "SESSION_PAUSE":
                setPause(true);
                break;
            case "SESSION_RESUME":
                setPause(false);
                break;
            // Blocks the sender until the run loop has ended without touching power, so it returns
            // only after some other path clears power.
            case "SessionWaitForUninstall":
                while (isRunning()) {
                    MainThread.sleep(500);
                }
                break;
            // Sent by the run loops themselves when start or connection fails. Like the other
            // teardowns, it waits out a pause before destroying the session.
            case "SessionUninstall":
                waitForResume();
                destroy();
                setPower(false);
                AFFacade.get().removeMediator(AFSessionRoom.NAME);
                AFStateHandler.changeTo(new AFIdleHandler());
                break;
            case "SEEK_ADMIRE":
                // The body must be a Boolean; unboxing a null body throws here.
                boolean needWait = (Boolean) notification.getBody();
                AFFacade.get().registerMediator(new AFRoomAdmireSender(this, needWait));
                break;
        }
    }

    /**
     * Every name the switch handles must appear here, or that case is never delivered to
     * handleNotification.
     */
    @Override
    public String[] listNotificationInterests() {
        // Define and register this module's interest in various notifications
        return new String[]{
                "SEEK_ADMIRE",
                "SEEK_SKIP",
                "SEEK_DELAY_SKIPPED",
                "SEEK_SKIPPED",
                "SessionUninstall",
                "SessionWaitForUninstall",
                "SESSION_CHANNEL_RECEIVE",
                "SESSION_RECEIVE_FRIEND_HANGUP",
                "SESSION_RECEIVE_SEEK_HANGUP",
                "SESSION_LOCAL_CREATED",
                "SESSION_HANGUP",
                "SESSION_PAUSE",
                "SESSION_RESUME",
        };
    }

    /**
     * Order matters here. The channel must exist before the factory call that takes it, globalInit
     * precedes every other Pelrilia call, and _am is set before the possible self-removal below,
     * because onRemove restores _savedMode from it.
     */
    @Override
    public void onRegister() {
        AFFacade.get().sendNotification("WaitPause");

        _channel = new AFRoomChannel(this);

        AFAccountData accountData = AFFacade.getAccountData();

        _am = (AudioManager) AFFacade.getContext().getSystemService("audio");
        _savedMode = _am.getMode();
        _am.setMode(AudioManager.MODE_IN_COMMUNICATION);//设置AudioManager的声音模式：AudioManager.MODE_IN_COMMUNICATION    常用于通讯

        Pelrilia.globalInit(AFFacade.getContext());
        LogUtils.i("SessionRoom: global init - OK");
        //设置log级别
        Pelrilia.setLogLevel(Pelrilia.LoggingSeverity.LS_INFO);

        Pelrilia.IceServer[] iceServers = accountData.getAllICEServers();
        // Without ICE servers from the account, Pelrilia.setIceServers is skipped and whatever
        // configuration the library already has stays in place.
        if (iceServers != null) {
            for (Pelrilia.IceServer ice : iceServers) {
                LogUtils.d(String.format("SessionRoom: %s {%s}", ice.uri, ice.username));
            }

            Pelrilia.setIceServers(iceServers);
        }

        LogUtils.d("SessionRoom: creating session.");
        Session session;
        if (isVideo()) {
            session = SessionFactory.createVideoSession(_channel);
        } else {
            session = SessionFactory.createVoiceSession(_channel);
        }

        // On a failed session the room removes itself, which runs onRemove. _session stays null,
        // so a later start() returns false.
        if (session == null) {
            AFFacade.get().removeMediator(AFSessionRoom.NAME);
        } else {
            LogUtils.i("SessionRoom: create session - OKAY");

            _session = session;
            _session.prepare(false);

            // Turns on the per-volume callbacks delivered to onGotPeerVolume, which forwards them
            // to the UI.
            _session.enableRemoteAudioVolumeCallback(true);
            _session.setObserver(this);
            LogUtils.i("SessionRoom: create - OK");

            // The proximity sensor is registered only for a working session; onRemove removes it
            // by its name.
            AFFacade.get().registerMediator(new AFRoomProximitySensor());
        }

    }

    /**
     * Releases the session through destroyInline, so no SESSION_UI_DESTROY is sent. It clears
     * power so any live loop exits on its next tick, then restores the audio mode.
     */
    @Override
    public void onRemove() {
        AFFacade.get().sendNotification("WaitResume");
        destroyInline();
        setPower(false);

        // restore the audio mode saved in onRegister
        _am.setMode(_savedMode);

        AFFacade.get().removeMediator("ProximitySensor");
        LogUtils.w("SessionRoom: remove");
    }

    /**
     * The call counts as video when either side sends video. For example, with local video off and
     * the remote state leaving kDisabled, the mode flips from false to true, so
     * RTC_UI_REMOTE_TO_VIDEO is sent before the change notice. A null state would throw on equals.
     */
    @Override
    public void onPeerVideoStateChanged(MediaState state) {
        LogUtils.d("SessionRoom: remote video state=" + state);

        _remoteVideoState = state;
        boolean remoteVideo = !_remoteVideoState.equals(MediaState.kDisabled);
        boolean video = _videoEnable || remoteVideo;
        boolean wasVideo = _isVideo;
        setVideo(video);
        LogUtils.d("SessionRoom: old=" + wasVideo + " new=" + video);

        if (wasVideo == video) {
            AFFacade.get().sendUINotification("SESSION_UI_REMOTE_VIDEO_CHANGED");
        } else {
            String name = video ? "RTC_UI_REMOTE_TO_VIDEO" : "RTC_UI_REMOTE_TO_AUDIO";
            AFFacade.get().sendUINotification(name);
            AFFacade.get().sendUINotification("SESSION_UI_REMOTE_VIDEO_CHANGED");
        }
    }

    @Override
    public void onPeerAudioStateChanged(MediaState state) {
        LogUtils.d("SessionRoom: remote audio state=" + state);

        _remoteAudioState = state;
        AFFacade.get().sendUINotification("SESSION_UI_REMOTE_AUDIO_CHANGED");
    }

    @Override
    public void onGotPeerVolume(int volume) {
        AFFacade.get().sendUINotification("SESSION_UI_VOLUME_CHANGED", volume);
    }

    /**
     * The first kConnected, while the previous state is still null, is the initial connection: the
     * state handler is told and the remote view is created after a 500 ms pause. A later
     * kConnected after a disconnect counts as a reconnect.
     */
    @Override
    public void onConnectionStateChanged(SessionObserver.ConnectionState state) {
        LogUtils.d("SessionRoom: remote connection state = " + state);

        switch (state) {
            case kConnected:
                if (_connectionState == null) {
                    AFStateHandler.get().handleRTCConnected();

                    MainThread.sleep(500);
                    createRemoteView();
                } else {
                    AFFacade.get().sendUINotification("RTC_SESSION_UI_RECONNECTED");
                }

                // The state is stored only after the remote view is requested, so waitBy sees the
                // connection no more than 500 ms after it happens.
                _connectionState = state;
                break;

            // On a disconnect, an AFRoomAliveKeeper is registered with this room. States other
            // than these two leave _connectionState unchanged.
            case kDisconnected:
                _connectionState = state;

                AFFacade.get().sendUINotification("RTC_SESSION_UI_DISCONNECT");
                AFFacade.get().registerMediator(new AFRoomAliveKeeper(this));
                break;
        }
    }

    /**
     * Returns false while there is no target. Otherwise both the sender uid and the session id
     * must match.
     */
    public boolean checkRoom(Msg message) {
        if (_targetInfo != null &&
                _targetInfo.getUid().equals(message.getFrom_uid()) &&
                _sid == message.session_id) {
            return true;
        }

        return false;
    }

    /**
     * Matches on the sender uid alone, so messages from any session of the same user pass.
     */
    public boolean checkRoomUID(Msg message) {
        LogUtils.d("session_room: checkRoomUID " + _targetInfo + " \nmessage " + message);
        if (_targetInfo != null && _targetInfo.getUid().equals(message.getFrom_uid())) {
            return true;
        }
        return false;
    }

    public boolean checkRoomUID(String UID) {
        if (_targetInfo != null && _targetInfo.getUid().equals(UID)) {
            return true;
        }
        return false;
    }

    public UserInfo getTargetInfo() {
        return _targetInfo;
    }

    /**
     * A null target clears only this field; RoomData and the statistics keep the previous target.
     */
    public void setTargetInfo(UserInfo targetInfo) {
        _targetInfo = targetInfo;
        if (targetInfo != null) {
            RoomData roomProfile = AFFacade.getRoomData();
            roomProfile.setTargetInfo(targetInfo);

            _proxyStatInfo.setTargetInfo(targetInfo);
        }
    }

    public long getSID() {
        return _sid;
    }

    public void setSID(long sid) {
        _sid = sid;
        _proxyStatInfo.setSID(sid);
    }

    public boolean isPause() {
        synchronized (this) {
            return _pause;
        }
    }

    public void setPause(boolean pause) {
        synchronized (this) {
            _pause = pause;
        }
    }

    /**
     * Polls every 500 ms with no timeout, so it blocks for as long as the room stays paused.
     */
    public void waitForResume() {
        while (isPause()) {
            MainThread.sleep(500);
        }
    }

    public long getSeekTime() {
        return _seekTime;
    }

    public void setSeekTime(long seekTime) {
        synchronized (this) {
            _seekTime = seekTime;
        }
    }

    public boolean isPower() {
        synchronized (this) {
            return _power;
        }
    }

    public void setPower(boolean power) {
        synchronized (this) {
            _power = power;
        }
    }

    /**
     * The synchronized methods lock the same monitor as the synchronized(this) blocks, so every
     * flag accessor and destroy share one lock.
     */
    public synchronized boolean isRunning() {
        return _running;
    }

    public synchronized void setRunning(boolean running) {
        _running = running;
    }

    public MediaState getRemoteAudioState() {
        return _remoteAudioState;
    }

    public MediaState getRemoteVideoState() {
        return _remoteVideoState;
    }

    public boolean isInfinite() {
        synchronized (this) {
            return _infinite;
        }
    }

    /**
     * Switching to infinite records how much of the countdown was used. runSeek calls it with
     * false, so nothing is recorded at start.
     */
    public void setInfinite(boolean infinite) {
        synchronized (this) {
            _infinite = infinite;
            if (infinite) {
                updateChatTimeBeforeMatch();
            }
        }
    }

    public void addSendMsg(String msg) {
        LogUtils.v("SessionRoom: add send peer:" + msg);
        _channelSendQueue.add(msg);
    }

    /**
     * peek leaves the message queued; a matching pollSendMsg must follow once it has been sent.
     */
    public String peekSendMsg() {
        return _channelSendQueue.peek();
    }

    public void pollSendMsg() {
        _channelSendQueue.poll();
    }

    public void addReceiveMsg(Msg msg) {
        LogUtils.v("session_room: addReceiveMsg = " + msg);
        _channelReceiveQueue.add(msg);
    }

    public Msg peekReceiveMsg() {
        return _channelReceiveQueue.peek();
    }

    public void pollReceiveMsg() {
        _channelReceiveQueue.poll();
    }

    public AFRoomChannel getChannel() {
        return _channel;
    }

    public synchronized boolean isAdmireMe() {
        return _admireMe;
    }

    public synchronized void setAdmireMe(boolean admireMe) {
        _admireMe = admireMe;
    }

    public synchronized boolean isAdmireTarget() {
        return _admireTarget;
    }

    public synchronized void setAdmireTarget(boolean admireTarget) {
        _admireTarget = admireTarget;
    }

    public long getElapse() {
        return _elapse;
    }

    public void setElapse(long elapse) {
        _elapse = elapse;
    }

    public long getBeginTime() {
        return _beginTime;
    }

    public void setBeginTime(long beginTime) {
        _beginTime = beginTime;
    }

    /**
     * Records the time used so far, e.g. a 120000 ms duration with 45000 ms left records 75000.
     */
    public void updateChatTimeBeforeMatch() {
        _proxyStatInfo.setChatTimeBeforeMatch(_seekDuration - _seekTime);
    }

    public boolean isRunSeek() {
        return _isRunSeek;
    }

    public void setIsRunSeek(boolean _isRunSeek) {
        this._isRunSeek = _isRunSeek;
    }

    /**
     * False until the first connection callback, since the state starts null.
     */
    public boolean isConnected() {
        return ConnectionState.kConnected.equals(_connectionState);
    }

    /**
     * Only video calls get a local view; runSeek sleeps 500 ms before calling this.
     */
    public void createLocalView() {
        if (_isVideo) {
            AFFacade.get().sendUINotification("SESSION_UI_CREATE_LOCAL");
        }
    }

    /**
     * Clearing the camera flag means a later runFriend in video mode would wait for
     * SESSION_LOCAL_CREATED again.
     */
    public void destroyLocalView() {
        Pelrilia.muteCamera();
        _isOpenCamera = false;
        AFFacade.get().sendUINotification("SESSION_UI_DESTROY_LOCAL");
    }

    public void createRemoteView() {
        if (_isVideo) {
            AFFacade.get().sendUINotification("SESSION_UI_CREATE_REMOTE");
        }
    }

    /**
     * Returns false when onRegister failed to create a session or a destroy has already nulled it.
     */
    public boolean start() {
        LogUtils.d("SessionRoom: start session...");
        boolean isOkay = false;
        if (_session != null) {
            _session.start();
            isOkay = true;
            LogUtils.i("SessionRoom: start session - OK");
        }

        return isOkay;
    }

    /**
     * Holds the room lock while tearing down, so flag getters on other threads wait until the
     * session is gone.
     */
    public void destroy() {
        synchronized (this) {
            destroyInline();
            AFFacade.get().sendUINotification("SESSION_UI_DESTROY");

            LogUtils.w("SessionRoom: destroy.");
        }
    }

    /**
     * Skips the UI notification; onRemove calls this directly for that reason.
     */
    private void destroyInline() {
        if (_session != null) {
            SessionFactory.destroySession(_session, false);
            _session = null;
        }

        LogUtils.w("SessionRoom: destroyInline.");
    }

    public Session getSession() {
        return _session;
    }

    public boolean isVideo() {
        LogUtils.d("SessionRoom: value(is_video)-" + _isVideo);

        return _isVideo;
    }

    public void setVideo(boolean value) {
        LogUtils.d("SessionRoom: set value(is_video) " + value);

        _isVideo = value;
        RoomData roomData = AFFacade.getRoomData();
        roomData.setVideo(value);

        AFFacade.get().sendNotification("proximity_sensor_state_change", Boolean.valueOf(_isVideo));
    }

    public boolean isAudioEnable() {
        LogUtils.d("SessionRoom: value(audioEnable)-" + _audioEnable);

        return _audioEnable;
    }

    public void setAudioEnable(boolean value) {
        _audioEnable = value;

        if (value) {
            Pelrilia.openMicrophone();
        } else {
            Pelrilia.muteMicrophone();
        }
    }

    public boolean isVideoEnable() {
        return _videoEnable;
    }

    /**
     * Recomputes the combined video mode after a local toggle. A null remote state counts as
     * remote video, because kDisabled.equals(null) is false; e.g. with no remote state yet,
     * turning local video off keeps the call in video mode. The change notice is sent before the
     * RTC_UI_CHANGE_TO notice.
     */
    public void setVideoEnable(boolean videoEnable) {
        _videoEnable = videoEnable;
        boolean remoteVideo = !MediaState.kDisabled.equals(_remoteVideoState);
        boolean video = _videoEnable || remoteVideo;
        boolean wasVideo = isVideo();
        setVideo(video);

        AFFacade.get().sendUINotification("SESSION_UI_REMOTE_VIDEO_CHANGED");
        if (wasVideo != video) {
            String name = video ?
                    "RTC_UI_CHANGE_TO_VIDEO" :
                    "RTC_UI_CHANGE_TO_AUDIO";

            AFFacade.get().sendUINotification(name);
        }
    }

    public boolean isOpenCamera() {
        synchronized (this) {
            return _isOpenCamera;
        }
    }

    private void setCameraState(boolean state) {
        synchronized (this) {
            _isOpenCamera = state;
        }
    }

    /**
     * Returns true on connection, or when power is cleared before the timeout, because the loop
     * then ends with isOkey still true. Time is checked after each 500 ms sleep, so with 30000 it
     * returns false after about 60 ticks. If power is already off, it returns true at once.
     */
    public boolean waitBy(long millis) {
        boolean isOkey = true;
        long beginTime = System.currentTimeMillis();
        while (isPower()) {
            MainThread.sleep(500);

            if (ConnectionState.kConnected.equals(_connectionState)) {
                break;
            }

            long stepTime = System.currentTimeMillis();
            long elapse = stepTime - beginTime;
            if (elapse > millis) {
                isOkey = false;
                break;
            }

            LogUtils.v(String.format("waiting for pelriLia connected..(%d)", elapse / 1000));
        }

        return isOkey;
    }

    private void saveTarget() {
        AFFriendData friendData = AFFacade.getFriendData();
        // The cached avatar names append "small.jpg" and "thumbnail.jpg" to the target's avatar
        // value. The async job then downloads the preview picture.
        String imagePath = AFFriendData.buildAvatarPath(_targetInfo.getUid(), _targetInfo.getAvatar() + "small.jpg");
        String thumbnailPath = AFFriendData.buildAvatarPath(_targetInfo.getUid(), _targetInfo.getAvatar() + "thumbnail.jpg");

        friendData.addUser(_targetInfo, imagePath, thumbnailPath);

        LogUtils.i("SessionRoom: save target profile. ");
        //加载预览头像小图
        AFFacade.get().sendAsyncNotification("JOB_FRIEND_PULL_AVATAR", _targetInfo);
    }

    /**
     * Blocks the calling thread for the whole match. It shows the main body and waits for it to be
     * visible before touching the session.
     */
    public void runSeek() {
        AFFacade.get().sendUINotification("SESSION_MAIN_UI_SHOW");
        MainBodyViewer.waitVisibility();

        LogUtils.i("SessionRoom: run seek.");
        AFFacade.get().sendNotification("WaitPause");

        final RoomData roomProfile = AFFacade.getRoomData();

        //连接建立时间统计
        long begin_connected_time;

        // Resets every per-match flag, so a reused room starts clean. The countdown begins full.
        setPower(true);
        setRunning(true);
        setElapse(0);
        setInfinite(false);
        setAdmireMe(false);
        setAdmireTarget(false);
        setPause(false);
        setIsRunSeek(true);
        setSeekTime(_seekDuration);

        begin_connected_time = System.currentTimeMillis();
        AFFacade.get().sendUINotification("ASYNC_MATCH_HEADER_UI_SHOW");
        AFFacade.get().sendUINotification("RTC_SEEK_UI_START");

        //加载资源，确保本地窗口已建立
        MainThread.sleep(500);
        createLocalView();

        // The end type stays interrupt until the connection succeeds, then becomes close, and
        // becomes timeout if the countdown expires.
        roomProfile.setEndedType(RoomData.EndType.kINTERRUPT);
        if (!start()) {
            AFFacade.get().sendUINotification("ASYNC_MATCH_HEADER_UI_CANCEL");
            AFFacade.get().sendUINotification(500, "SESSION_ENDED_UI_SHOW");
            AFFacade.get().sendNotification("SessionUninstall");
            AFStateHandler.changeTo(new AFIdleHandler());
            // Running is cleared after SessionUninstall is sent. That handler does not wait on
            // running, so the order does not deadlock.
            setRunning(false);
        } else {
            if (waitBy(30000)) {
                AFFacade.get().sendUINotification("SESSION_SEEK_UI_CONNECTED");
                LogUtils.i("SessionRoom: pelriLia connected.");

                saveTarget();

                //连接时间统计
                try {
                    _proxyStatInfo.setConnectedTime(System.currentTimeMillis() - begin_connected_time);
                } catch (Exception ex) {
                    LogUtils.v("proxyStatInfo.setConnectedTime failed: " + ex);
                }
                AFFacade.get().sendNotification("stat_random_chat_connected_status", AFStatType.CONNECTED_STATUS.CONNECTED_STATUS_SUCCESS);

                AFRinger ringer = roomProfile.getRinger();
                ringer.openSpeaker();

                roomProfile.setEndedType(RoomData.EndType.kCLOSE);

                //启动进度更新
                setBeginTime(System.currentTimeMillis());

                // Ticks every 500 ms until power is cleared or the countdown expires.
                while (isPower()) {
                    MainThread.sleep(500);

                    long stepTime = System.currentTimeMillis();
                    if (isInfinite()) {
                        long elapse = stepTime - getBeginTime();
                        setElapse(elapse);

                        AFFacade.get().sendUINotification("SESSION_SEEK_UI_RUNNING2", elapse);
                    } else {
                        long elapse = stepTime - getBeginTime();
                        setElapse(elapse);
                        // Deducts only steps of at least 1000 ms. With 500 ms sleeps, a step
                        // usually spans two ticks; e.g. ticks at 500 and 1001 ms deduct nothing
                        // and then 1001 ms, resetting the step start.
                        if (elapse >= 1000) {
                            setBeginTime(System.currentTimeMillis());
                            setSeekTime(getSeekTime() - elapse);
                        }

                        // While paused, time is still deducted above, but the UI update and
                        // timeout check below are skipped.
                        if (isPause()) {
                            continue;
                        }

                        long remain = getSeekTime();
                        long used = _seekDuration - remain;
                        _proxyStatInfo.setElapse(used);

                        AFFacade.get().sendUINotification("SESSION_SEEK_UI_RUNNING1", remain);

                        // With the default 120000 ms, the hide runs once when remaining time first
                        // falls to 110000 or below while above 10000. The show runs on every tick
                        // at 10000 or below.
                        if ((10000 < remain) && (remain <= (_seekDuration - 10000))) {
                            //连接建立10s后隐藏连接成功图标
                            if (_doFirstHide != null){
                                _doFirstHide.run();
                                _doFirstHide = null;
                            }
                        } else if (remain <= 10000) {
                            //距离连接超时10s显示连接超时图标
                            if (_doSecondShow != null){
                                _doSecondShow.run();
                            }
                        }

                        // On timeout the state moves to seek-delay and the loop breaks while power
                        // is still on, then continues to the shared cleanup below.
                        if (remain <= 0) {
                            AFStateHandler.changeTo(new AFSeekDelayHandler());
                            roomProfile.setEndedType(RoomData.EndType.kTIMEOUT);
                            AFFacade.get().sendUINotification("SESSION_SEEK_UI_CANCEL");
                            AFFacade.get().sendUINotification(500, "SESSION_ENDED_UI_SHOW");
                            AFFacade.get().sendNotification("stat_random_chat_timeup_with_match_id");
                            break;
                        }
                    }
                }

                AFFacade.get().sendNotification("SESSION_ALIVE_INTERRUPT");

                //关闭扬声器
                ringer.closeSpeaker();

                destroy();

                LogUtils.d("SessionRoom: finish.");
                // Running is cleared last, so teardown handlers waiting on it proceed only after
                // the session is destroyed and the speaker is closed.
                setRunning(false);
            } else {
                // No connection within 30 s. The error statistic is sent and the room is
                // uninstalled.
                AFFacade.get().sendUINotification("ASYNC_MATCH_HEADER_UI_CANCEL");
                AFFacade.get().sendUINotification(500, "SESSION_ENDED_UI_SHOW");
                AFFacade.get().sendNotification("stat_random_chat_connected_status", AFStatType.CONNECTED_STATUS.CONNECTED_STATUS_ERROR);
                AFFacade.get().sendNotification("SessionUninstall");
                AFStateHandler.changeTo(new AFIdleHandler());
            }
        }
    }

    /**
     * Blocks the calling thread for the whole friend call. Unlike runSeek, it has no countdown and
     * never switches modes.
     */
    public void runFriend() {
        LogUtils.i("SessionRoom: run friend.");

        final RoomData profile = AFFacade.getRoomData();
        final MessageData proxyMessage = AFFacade.getMessageData();

        setPower(true);
        setRunning(true);
        setElapse(0);
        setIsRunSeek(false);

        profile.getRinger().stopPlay();

        LogUtils.d("SessionRoom: start with friend...");
        // The call record stays not-connected until acceptCall runs after the connection.
        proxyMessage.setCallType(MessageData.RTCType.kNOT_CONNECTED);
        AFFacade.get().sendUINotification("SESSION_FRIEND_UI_START");

        AFFacade.get().sendUINotification("msg_dplay");

        profile.getRinger().openSpeaker();

        boolean ok = false;
        long beginTime = System.currentTimeMillis();
        // A video call waits for the local camera, checking every 2 s while less than 10 s has
        // passed, about six checks. If the camera is still off, the room removes itself before
        // starting.
        if (isVideo()) {
            do {
                if (isOpenCamera()) {
                    ok = true;
                    break;
                }

                LogUtils.d("SessionRoom: wait local view used.");
                MainThread.sleep(2000);
            }
            while ((System.currentTimeMillis() - beginTime) <= 10000);

            if (!ok) {
                AFFacade.get().sendUINotification("SESSION_FRIEND_UI_FAILED");
                AFFacade.get().removeMediator(AFSessionRoom.NAME);
                AFStateHandler.changeTo(new AFIdleHandler());

                profile.getRinger().closeSpeaker();
                setRunning(false);
                return;
            }
        }

        ok = start();
        if (!ok) {
            AFFacade.get().sendUINotification("SESSION_FRIEND_UI_FAILED");
            AFFacade.get().sendNotification("SessionUninstall");
            AFStateHandler.changeTo(new AFIdleHandler());

            profile.getRinger().closeSpeaker();
            setRunning(false);
        } else {

            if (waitBy(30000)) {
                AFFacade.get().sendUINotification("SESSION_FRIEND_UI_CONNECTED");

                // The first acceptCall passes 1000 ms; each tick then passes the measured talk
                // time in milliseconds.
                proxyMessage.acceptCall(isVideoEnable(), 1000);
                AFFacade.get().sendUINotification("msg_dplay");

                // Talk time is measured from the connection, not from when the call started
                // ringing.
                beginTime = System.currentTimeMillis();
                while (isPower()) {
                    MainThread.sleep(500);

                    long stepTime = System.currentTimeMillis();
                    long elapse = stepTime - beginTime;
                    setElapse(elapse);

                    LogUtils.v("SessionRoom: elapse (" + (elapse / 1000) + ")");
                    proxyMessage.acceptCall(isVideoEnable(), elapse);

                    AFFacade.get().sendUINotification("RTC_UI_DEFAULT_RUNNING", elapse);
                }

                AFFacade.get().sendNotification("SESSION_ALIVE_INTERRUPT");

                // Reports the final elapse before destroy so the duration reflects the last tick.
                commitElapse();


                AFFacade.get().sendUINotification("msg_dplay");

                destroy();

                profile.getRinger().closeSpeaker();

                LogUtils.i("SessionRoom: finished.");
                setRunning(false);
            } else {
                AFFacade.get().sendUINotification("SESSION_FRIEND_UI_FAILED");
                AFFacade.get().sendNotification("SessionUninstall");
                AFStateHandler.changeTo(new AFIdleHandler());

                profile.getRinger().closeSpeaker();
            }
        }
    }

    /**
     * Converts the talk time to whole seconds by truncation, e.g. 65900 ms gives 65. It updates
     * the local friend record, then reports the duration to the server. Without a target it only
     * logs and returns.
     */
    private void commitElapse() {
        if (_targetInfo == null) {
            LogUtils.e("SessionRoom: commit elapse - FAILED { _targetInfo is null }");
            return;
        }

        final int elapse = (int) (getElapse() / 1000);

        final AFAccountData proxyAccount = AFFacade.getAccountData();
        LogUtils.d(String.format("SessionRoom: start commit elapse...\nuid:%s\ntargetUID:%s\nSID:%d\nelapse:%d\nvideo:%b",
                proxyAccount.getUID(),
                _targetInfo.getUid(),
                getSID(),
                elapse,
                isVideo()));

        AFFriendData proxyFriend = AFFacade.getFriendData();
        proxyFriend.updateFriend(_targetInfo.getUid(), elapse, isVideo());

        AFReportCallDurationRequest request = new AFReportCallDurationRequest(
                proxyAccount.getUID(),
                proxyAccount.getToken(),
                _targetInfo.getUid(),
                getSID(),
                elapse,
                isVideo(),
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> results) {
                        LogUtils.i("SessionRoom: commit elapse - OK");
                    }

                    @Override
                    public void onFailure(ReturnCode code) {
                        LogUtils.e("SessionRoom: commit elapse - FAILED { " + code + " }");
                    }
                }
        );
        request.run();
    }

    /**
     * Requires a target, since its uid is read at once. Statistics are sent only for seek calls
     * and not when leaving random chat, and isRunSeek is read when the server answers.
     */
    private void hangup(final boolean isExit) {
        final String targetUID = getTargetInfo().getUid();
        long sid = getSID();

        LogUtils.d(String.format("SessionRoom: hangup %s(%d)", targetUID, sid));
        AFAccountData accountData = AFFacade.getAccountData();
        AFHungUpCallRequest request = new AFHungUpCallRequest(accountData.getUID(), accountData.getToken(), targetUID, sid, new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> results) {
                LogUtils.i("SessionRoom: hangup OKAY");

                //挂断通知统计 - 匹配状态-成功
                if (AFSessionRoom.this.isRunSeek()) {
                    if (isExit) {
                        return;
                    }
                    AFFacade.get().sendNotification("stat_random_chat_match_hangup_status", AFStatType.MatchHangUpStatus.MATCH_HANGUP_SUCCESS);
                }
            }

            @Override
            public void onFailure(ReturnCode code) {
                LogUtils.e("SessionRoom: hangup - " + code);

                //挂断通知统计 - 匹配状态-失败
                if (AFSessionRoom.this.isRunSeek()) {
                    if (isExit) {
                        return;
                    }
                    AFFacade.get().sendNotification("stat_random_chat_match_hangup_status", AFStatType.MatchHangUpStatus.MATCH_HANGUP_FAIL);
                }
            }
        });

        request.run();
    }
}
