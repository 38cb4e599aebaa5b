/*
 * Runs rounds of asynchronous random matching. On registration it sets the running state, switches
 * to the seeking state and starts a worker thread. Each round first honours a punishment window,
 * then starts a seek request on its own thread and polls every 500 ms until _needTime passes or
 * the state becomes kSTOP. The request callbacks and notifications end a round early by setting
 * _needTime to 0. The retry budget in SeekData then chooses whether to report not found, cancel
 * and retry, or hand over to AFRuntimeSeeker. _state and accepted are guarded by the instance
 * monitor; _needTime, _userInfo and _sid are written by the callback and handler threads and read
 * by the poll loop.
 */
package com.x.dauglas.atfirstsight.main.models.seek;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFSeekingAsyncHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.AFProxyStatInfo;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFAsyncSeekRequest;
import com.x.dauglas.atfirstsight.network.requests.AFCancelCallRequest;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFAsyncSeeker extends Mediator implements Runnable {
    public static final String NAME = "AsyncSeeker";

    /**
     * kPAUSE only makes the loop skip its timing checks. kSTOP ends the loop and makes isRunning
     * false.
     */
    private enum STATE {
        kRUNNING,
        kPAUSE,
        kSTOP
    }

    private long _sid;
    private UserInfo _userInfo;
    private STATE _state;
    /**
     * Deadline in milliseconds for the current round, measured from the round's start; setting it
     * to 0 ends the round at the next poll.
     */
    private long _needTime;
    private AFAsyncSeekRequest _request;
    private int _duration;
    /**
     * Elapsed time of the current round, written by the poll loop and added to the seek-time
     * statistic when the partner accepts.
     */
    private long elapse = 0;

    private boolean accepted;

    public AFAsyncSeeker() {
        super(NAME, null);
    }

    private STATE getState() {
        synchronized (this) {
            return _state;
        }
    }

    private void setState(STATE s) {
        synchronized (this) {
            _state = s;
        }
    }

    private boolean isRunning() {
        return !getState().equals(STATE.kSTOP);
    }


    /**
     * Matches on both sender uid and session id; the reject and accept handlers use the uid-only
     * check instead.
     */
    private boolean checkRoom(Msg msg) {
        return null != _userInfo &&
                msg.getFrom_uid().equals(_userInfo.getUid()) &&
                msg.session_id == _sid;
    }

    private boolean checkRoomUID(Msg msg) {
        return null != _userInfo &&
                msg.getFrom_uid().equals(_userInfo.getUid());
    }

    public boolean isAccepted() {
        synchronized (this) {
            return accepted;
        }
    }

    public void setAccepted(boolean accepted) {
        synchronized (this) {
            this.accepted = accepted;
        }
    }
    //-------------------------[message process]-------------------------------

    @Override
    public void handleNotification(INotification note) {
        LogUtils.d(NAME + ": handle " + note.getName());
        switch (note.getName()) {
            // Undoes the pause from a first SEEK_STOP. Elapsed time is still measured from the
            // round's start, so time spent paused counts toward _needTime.
            case "SEEK_RESUME": {
                AFFacade.get().sendUINotification("SEEK_UI_RESUME");
                setState(STATE.kRUNNING);
                break;
            }
            case "SEEK_REJECTED": {
                Msg message = (Msg) note.getBody();
                // A reject from the found user ends the round. The loop then sees an unaccepted
                // target, cancels the call and retries if still running.
                if (checkRoomUID(message)) {
                    _needTime = 0;
                }
                break;
            }
            case "SEEK_STOP": {
                // Stopping takes two steps: the first SEEK_STOP only pauses, and a second one
                // while paused really stops. In kSTOP it does nothing.
                switch (getState()) {
                    case kRUNNING:
                        setState(STATE.kPAUSE);
                        AFFacade.get().sendUINotification("SEEK_UI_STOPPING");
                        break;
                    case kPAUSE: {
                        SeekData seekData = AFFacade.getSeekData();
                        // Resets the retry budget for the next seek.
                        seekData.setSeekCount(3);
                        long time = System.currentTimeMillis();
                        // Two stops within the break-rule limit turn on the punishment, which the
                        // next run checks against the max punish time.
                        if (isBreakRule(time)) {
                            seekData.setPunishOn(true);
                            LogUtils.w(NAME + ": [warning]在2分钟内连续2次stopSeeking, 这是违规操作");
                        }
                        seekData.setLatestStopTime(time);
                        _needTime = 0;
                        _request.dispose();
                        setState(STATE.kSTOP);
                        AFFacade.get().sendNotification("SessionUninstall");
                        AFFacade.get().sendUINotification("SEEK_UI_STOPPED");
                        AFFacade.get().removeMediator(NAME);
                        AFStateHandler.changeTo(new AFIdleHandler());
                        break;
                    }
                }
                break;
            }
            case "SEEK_STOP_FORCE": {
                SeekData seekData = AFFacade.getSeekData();
                seekData.setSeekCount(3);
                _needTime = 0;
                // Unlike SEEK_STOP, this can arrive when run took the punishment branch and
                // returned before creating a request.
                if (null != _request) {
                    _request.dispose();
                }
                setState(STATE.kSTOP);
                AFFacade.get().sendNotification("SessionUninstall");
                AFFacade.get().sendUINotification("SEEK_UI_STOPPED");
                AFFacade.get().removeMediator(NAME);
                AFStateHandler.changeTo(new AFIdleHandler());
                break;
            }
            case "SEEK_ACCEPTED": {
                Msg message = (Msg) note.getBody();
                if (checkRoomUID(message)) {
                    // Set before stopping so the loop's exit path neither adds the seek time again
                    // nor cancels the call.
                    setAccepted(true);
                    try {
                        AFProxyStatInfo proxyStatInfo = AFFacade.getStatInfoProxy();
                        // A failure to update the statistic is only logged and does not block the
                        // accept.
                        proxyStatInfo.setSeekTime(proxyStatInfo.getSeekTime() + elapse);
                    } catch (Exception ex) {
                        LogUtils.v("proxyStatInfo.setSeekTime failed: " + ex);
                    }
                    AFFacade.getSeekData().setSeekCount(3);
                    _needTime = 0;
                    _request.dispose();
                    // The session is not uninstalled and the state handler is left unchanged, so
                    // the matched session continues.
                    setState(STATE.kSTOP);
                    AFFacade.get().sendUINotification("SEEK_UI_STOPPED");
                    AFFacade.get().removeMediator(NAME);
                }
                break;
            }
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "SEEK_RESUME",
                "SEEK_REJECTED",
                "SEEK_STOP",
                "SEEK_STOP_FORCE",
                "SEEK_ACCEPTED",
        };
    }

    @Override
    public void onRegister() {
        // Set before the thread starts so the poll loop sees a running state.
        setState(STATE.kRUNNING);
        AFStateHandler.changeTo(new AFSeekingAsyncHandler());
        new Thread(this).start();
        LogUtils.d(NAME + ": register.");
    }

    @Override
    public void onRemove() {
        // Removal does not change _state, so every handler sets kSTOP before removing the
        // mediator.
        LogUtils.d(NAME + ": remove.");
    }

    //------------------------[thread]--------------------------------------

    @Override
    public void run() {
        SeekData seekData = AFFacade.getSeekData();
        AFAccountData accountData = AFFacade.getAccountData();
        AFProxyStatInfo proxyStatInfo = AFFacade.getStatInfoProxy();

        // During punishment no request is sent. With a budget of 0 the seek ends as not found;
        // otherwise it hands over to AFRuntimeSeeker. The budget is decremented in both branches.
        if (seekData.isPunishOn()) {
            // check if punish finish
            long time = System.currentTimeMillis();
            // A local that shadows the field, so this check leaves the round's elapse untouched.
            long elapse = time - seekData.getLatestStopTime();
            if (elapse < seekData.getMaxPunishTime()) {
                LogUtils.w(NAME + ": [warning] punish on");
                if (seekData.getSeekCount() == 0) {
                    handleNotFound();
                } else {
                    setState(STATE.kSTOP);
                    AFFacade.get().removeMediator(NAME);
                    AFFacade.get().registerMediator(new AFRuntimeSeeker());
                }
                seekData.setSeekCount(seekData.getSeekCount() - 1);
                return;
            } else {
                seekData.setPunishOn(false);
            }
        }

        LogUtils.d(NAME + ": start.");
        AFFacade.get().sendUINotification("SEEK_UI_BEGIN");
        // Default wait of 30000 ms; the request itself times out after 20000 ms, and its callbacks
        // end the wait sooner when nothing is found.
        _needTime = 30000;
        _userInfo = null;
        setAccepted(false);
        final long beginTime = System.currentTimeMillis();
        int age = AFCommonUtils.calcAge(accountData.getBirthday2(), System.currentTimeMillis());
        _request = new AFAsyncSeekRequest(
                accountData.getUID(),
                accountData.getToken(),
                accountData.getLongitude(),
                accountData.getLatitude(),
                accountData.getSexualType(),
                0,
                age,
                "",
                "",
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> params) {
                        // The sid, user and duration from the response are kept on the mediator
                        // and copied into the registered session room when there is one.
                        _sid = (long) params.get("sid");
                        _userInfo = (UserInfo) params.get("usrinfo");
                        _duration = (int) params.get("DURATION");
                        LogUtils.i(NAME + ": Okay - " + _duration);

                        if (null != _userInfo) {
                            AFFacade.get().sendUINotification("SEEK_UI_ASYNC_BEGIN");
                            AFSessionRoom room = AFFacade.getSessionRoom();
                            // With no session room registered, a UI notification is sent and the
                            // target is not stored in any room, though _userInfo stays set.
                            if (null == room) {
                                AFFacade.get().sendUINotification("2007", -4);
                            } else {
                                room.setSeekDuration(_duration);
                                room.setTargetInfo(_userInfo);
                                room.setSID(_sid);
                                LogUtils.i(String.format("%s: {%f, %f} retry:%d gender:%s sexualType:%s\ntarget:%s",
                                        NAME, 0.0f, 0.0f, seekData.getSeekCount(),
                                        accountData.getGender() == 1 ? "male" : "female", accountData.getSexualType(), _userInfo.toString()));
                            }
                        } else {
                            LogUtils.w(NAME + ": not found.");
                            // No candidate ends the wait at once, which leads to the not-found or
                            // runtime-seeker branch below.
                            _needTime = 0;
                        }
                    }

                    @Override
                    public void onFailure(ReturnCode ret) {
                        LogUtils.e(NAME + ": " + ret);
                        _needTime = 0;
                        // Clearing the user makes the exit path treat a failed request like "not
                        // found".
                        _userInfo = null;
                    }
                });

        _request.setTimeout(20*1000);
        new Thread(_request).start();

        proxyStatInfo.setSeekAsyncTime(0);
        // Budget decremented once per round. Starting from 3, rounds that each find an unanswered
        // target take it to 2, 1 and 0, and the third round then ends in handleNotFound.
        seekData.setSeekCount(seekData.getSeekCount() - 1);
        while (isRunning()) {
            MainThread.sleep(500);
            // Sleeps before each check, so a stop is noticed within about 500 ms.
            if (getState().equals(STATE.kPAUSE)) {
                continue;
            }
            elapse = System.currentTimeMillis() - beginTime;
            proxyStatInfo.setSeekAsyncTime(elapse);
            if (elapse > _needTime) {
                break;
            }
            LogUtils.v(String.format("%s: waiting (%d) - (%d)", NAME, elapse / 1000, _needTime / 1000));
        }

        _request.dispose();

        // When accepted, the accept handler has already added the elapsed time.
        if (!isAccepted()) {
            proxyStatInfo.setSeekTime(proxyStatInfo.getSeekTime() + proxyStatInfo.getSeekAsyncTime());
        }
        LogUtils.i(String.format("%s: finish %d seeking..", NAME, seekData.getSeekCount()));
        if (seekData.getSeekCount() == 0) {
            // 正常找不到的情况下, 直接退出seek
            handleNotFound();
        } else if (null != _userInfo) {
            // 找到通过取消来结束这次seek
            if (!isAccepted()) {
                cancelSeek();
                if (!isRunning()) {
                    stop();
                } else {
                    // 继续尝试随机匹配
                    run();
                }
            }
        } else {
            if (!isRunning()) {
                stop();
            } else {
                // Nothing found with budget left: hands over to AFRuntimeSeeker instead of
                // retrying here.
                AFFacade.get().removeMediator(NAME);
                AFFacade.get().registerMediator(new AFRuntimeSeeker());
            }
        }
    }

    /**
     * Ends the seek as not found: records a seek-failed statistic, notifies the UI, uninstalls the
     * session and returns to idle.
     */
    private void handleNotFound() {
        setState(STATE.kSTOP);
        AFFacade.get().sendNotification("stat_random_chat_seek_failed");
        AFFacade.get().sendUINotification("SEEK_UI_STOPPED");
        AFFacade.get().sendUINotification("SEEK_UI_NOT_FOUND");
        AFFacade.get().sendNotification("SessionUninstall");
        AFFacade.get().removeMediator(NAME);
        AFStateHandler.changeTo(new AFIdleHandler());
    }

    /**
     * Used on the exit path only when a handler has already set kSTOP, to finish the teardown that
     * handler left to the worker.
     */
    private void stop() {
        AFFacade.get().sendNotification("SessionUninstall");
        AFFacade.get().removeMediator(NAME);
        AFStateHandler.changeTo(new AFIdleHandler());
    }

    /**
     * Runs the request on the worker thread before the retry decision; failure is only logged.
     */
    private void cancelSeek() {
        LogUtils.d(NAME + ": cancelling...");
        final AFAccountData proxyAccount = AFFacade.getAccountData();
        AFCancelCallRequest request = new AFCancelCallRequest(
                proxyAccount.getUID(),
                proxyAccount.getToken(),
                _userInfo.getUid(),
                _sid,
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> params) {
                        LogUtils.d(NAME + ": cancelled");
                    }

                    @Override
                    public void onFailure(ReturnCode ret) {
                        LogUtils.e(NAME + ": cancel fail " + ret);
                    }
                }
        );
        request.run();
    }

    /**
     * Compares with the previous stop time before it is overwritten; if the limit were 120000 ms,
     * a stop 50000 ms after the previous one would count.
     */
    private boolean isBreakRule(long time) {
        SeekData seekData = AFFacade.getSeekData();
        long prevTime = seekData.getLatestStopTime();
        long elapse = time - prevTime;
        return elapse <= seekData.getBreakRuleLimit();
    }

}
