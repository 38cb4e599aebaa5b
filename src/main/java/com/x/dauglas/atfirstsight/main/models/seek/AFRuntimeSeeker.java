/*
 * Runs one realtime seek as a PureMVC mediator on its own thread. onRegister switches the state to
 * seeking and starts run(), which sends a seek request on a second thread and polls every 500 ms.
 * The loop reads the volatile fields the request callback writes: -1 means failure, 0 means a
 * match came back, and any other value is a wait that, once passed, hands over to an AFAsyncSeeker
 * mediator. SEEK_STOP and SEEK_MATCHED notifications from other threads end the loop by clearing
 * the synchronized running flag and removing the mediator.
 */
package com.x.dauglas.atfirstsight.main.models.seek;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFSeekingHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.AFProxyStatInfo;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFSeekRequest;
import com.x.dauglas.atfirstsight.network.requests.AFStopSeekingRequest;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFRuntimeSeeker extends Mediator implements Runnable {

    public static final String NAME = "RuntimeSeeker";

    /**
     * Guarded by the instance monitor through isRunning and setRunning, because run() polls it on
     * its own thread while notifications clear it from another.
     */
    private boolean _running;
    private volatile long _sid;
    private volatile UserInfo _userInfo;
    private volatile int _duration;
    /**
     * Milliseconds to wait for a match: 15000 until the server answers, then the wait in seconds
     * times 1000 (wait 20 gives 20000), 0 when a match is ready, and -1 after failure.
     */
    private volatile long _needTime;
    /**
     * Milliseconds since the request was created, written by run() on each poll and read when
     * SEEK_MATCHED adds it to the seek-time statistic.
     */
    private long elapse = 0;
    private volatile AFSeekRequest _request;

    public AFRuntimeSeeker() {
        super(NAME, null);
    }

    private boolean isRunning() {
        synchronized (this) {
            return _running;
        }
    }

    private void setRunning(boolean running) {
        synchronized (this) {
            _running = running;
        }
    }

    public void handleNotification(INotification notification) {

        LogUtils.d(NAME + ": handle " + notification.getName());

        switch (notification.getName()) {
            case "SEEK_MATCHED":
            // A failure in the statistics step is only logged, so the teardown below still runs.
            try {
                AFProxyStatInfo proxyStatInfo = AFFacade.getStatInfoProxy();
                proxyStatInfo.setSeekTime(proxyStatInfo.getSeekTime() + elapse);
            } catch (Exception e) {
                LogUtils.v("proxyStatInfo.setSeekTime failed: " + e.toString());
            }
            AFFacade.get().sendNotification("stat_random_chat_seek_success",
                    AFStatType.RANDOM_CHAT_TYPE.RANDOM_CHAT_TYPE_REALTIME);

            AFFacade.get().sendUINotification("SEEK_UI_STOPPED");
            if (_request != null) {
                _request.dispose();
            }
            setRunning(false);
            AFFacade.get().removeMediator(NAME);
            break;

            case "SEEK_STOP":
            AFFacade.get().sendUINotification("SEEK_UI_STOPPED");
            if (_request != null) {
                _request.dispose();
            }
            // The stop request runs synchronously on the notifying thread before the flag is
            // cleared and the loop can exit.
            interrupt();
            setRunning(false);
            AFFacade.get().sendNotification("SessionUninstall");
            AFFacade.get().removeMediator(NAME);
            AFStateHandler.changeTo(new AFIdleHandler());
            break;
        }
    }

    public String[] listNotificationInterests() {
        return new String[]{"SEEK_STOP", "SEEK_MATCHED"};
    }

    @Override
    public void onRegister() {
        // The state moves to seeking and the running flag is set before the thread starts, so a
        // stop that comes first ends the seek.
        AFStateHandler.changeTo(new AFSeekingHandler());
        setRunning(true);
        new Thread(this).start();
        LogUtils.d(NAME + ": register.");
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": remove.");
    }

    @Override
    public void run() {

        // Returns at once if a stop cleared the flag before this thread began.
        if (!isRunning()) {
            return;
        }

        LogUtils.d(NAME + ": start.");

        AFFacade.get().sendUINotification("SEEK_UI_BEGIN");

        AFAccountData seeker = AFFacade.getAccountData();

        long createOn = System.currentTimeMillis();
        int age = AFCommonUtils.calcAge(seeker.getBirthday2(), System.currentTimeMillis());
        String city = "";

        // Default wait used until the seek callback replaces it.
        _needTime = 15000;

        _request = new AFSeekRequest(
                seeker.getUID(),
                seeker.getToken(),
                seeker.getLongitude(),
                seeker.getLatitude(),
                seeker.getSexualType(),
                0,
                age,
                city,
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> specialParams) {
                        _userInfo = (UserInfo) specialParams.get("usr");
                        _sid = (long) specialParams.get("sid");
                        _duration = (int) specialParams.get("DURATION");
                        _needTime = (int) specialParams.get("wait") * 1000;
                        LogUtils.i(NAME + ": Okay - " + _duration);
                    }

                    @Override
                    public void onFailure(ReturnCode code) {
                        LogUtils.e(NAME + ": FAILED");
                        _needTime = -1;
                    }
                }
        );
        _request.setTimeout(11000);
        // The request runs on its own thread so this loop can keep polling the fields its callback
        // writes.
        new Thread(_request).start();

        AFProxyStatInfo proxyStatInfo = AFFacade.getStatInfoProxy();

        while (isRunning()) {

            MainThread.sleep(500);

            // Checked again because a notification may have ended the seek during the sleep.
            if (!isRunning()) {
                break;
            }

            elapse = System.currentTimeMillis() - createOn;

            LogUtils.v(String.format(NAME + ": elapse:(%d) > wait:(%d)", elapse / 1000, _needTime / 1000));

            // Failure reported by onFailure: the request is disposed, then the session is torn
            // down and the state returns to idle.
            if (_needTime == -1) {

                setRunning(false);
                _request.dispose();

                AFFacade.get().sendUINotification("2007", -3);

                AFFacade.get().sendNotification("SessionUninstall");
                AFFacade.get().sendUINotification("SEEK_UI_STOPPED");

                AFFacade.get().removeMediator(NAME);
                AFStateHandler.changeTo(new AFIdleHandler());

                LogUtils.e(NAME + ": interrupt. ");
                break;

            } else if (_needTime == 0) {

                setRunning(false);

                if (_userInfo != null) {

                    LogUtils.i(NAME + ": found " + _userInfo);

                    AFSessionRoom room = AFFacade.getSessionRoom();

                    // With a room present, the match is copied into it and the session starts
                    // asynchronously; the state is left unchanged for the session flow.
                    if (room != null) {
                        room.setTargetInfo(_userInfo);
                        room.setSID(_sid);
                        room.setSeekDuration(_duration);

                        AFFacade.get().sendNotification("stat_random_chat_seek_success", AFStatType.RANDOM_CHAT_TYPE.RANDOM_CHAT_TYPE_REALTIME);

                        AFFacade.get().sendUINotification("SEEK_UI_STOPPED");
                        AFFacade.get().removeMediator(NAME);
                        AFFacade.get().sendAsyncNotification("SEEK_START_SESSION");
                        break;
                    }
                }

                // Reached when no target or room was available: the seek ends as a stop does.
                AFFacade.get().sendNotification("SessionUninstall");
                AFFacade.get().sendUINotification("SEEK_UI_STOPPED");
                AFFacade.get().removeMediator(NAME);
                AFStateHandler.changeTo(new AFIdleHandler());
                break;

            } else if (elapse > _needTime) {

                LogUtils.w(NAME + ": not found. ");

                setRunning(false);

                // The seek time is added to the statistics and the search continues through an
                // AFAsyncSeeker mediator; the state is not changed here.
                AFFacade.get().removeMediator(NAME);

                proxyStatInfo.setSeekTime(proxyStatInfo.getSeekTime() + elapse);

                AFFacade.get().registerMediator(new AFAsyncSeeker());

                break;
            }
        }
    }

    /**
     * Sends a stop-seeking request with the account's uid, token and sexual type and runs it on
     * the calling thread; the result is only logged.
     */
    private void interrupt() {
        LogUtils.d(NAME + ": interrupt seeking.");
        AFAccountData seeker = AFFacade.getAccountData();
        AFStopSeekingRequest request = new AFStopSeekingRequest(
                seeker.getUID(),
                seeker.getToken(),
                seeker.getSexualType(),
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> specialParams) {
                        LogUtils.i(NAME + ": interrupt seeking - OKAY");
                    }

                    @Override
                    public void onFailure(ReturnCode code) {
                        LogUtils.e(NAME + " :interrupt seeking - " + code);
                    }
                });
        request.run();
    }
}
