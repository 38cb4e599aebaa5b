/*
 * Keeps the running and paused flags of a waiting session in an AFDBConfigUtils store and drives
 * the session loop in run. With the running flag set, run blocks until the tutorial reports its
 * waiting screen and sends one wait request with the account's position. It then polls every two
 * seconds and re-sends after more than five unpaused minutes. The loop ends when the running flag
 * is cleared, by setRunning(false) or by resume on an InvalidParam reply, and close sends the
 * matching stop request. onRegister must run before any flag accessor, since it creates the store.
 */
package com.x.dauglas.atfirstsight.main.models;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFDBConfigUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.tutorial.TutorialData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFStopWaitingRequest;
import com.x.dauglas.atfirstsight.network.requests.AFWaitRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.HashMap;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class AFWaitData extends Proxy {
    public static final String NAME = "wait_agent";

    /**
     * Null until onRegister; every flag getter and setter reads or writes through it under the
     * keys "wait_run" and "wait_pause".
     */
    private AFDBConfigUtils _config;

    public AFWaitData() {
        super(NAME, null);

    }

    @Override
    public void onRegister() {
        _config = new AFDBConfigUtils(AFFacade.getContext());
    }

    @Override
    public void onRemove() {
    }

    public boolean isRunning() {
        return _config.getBoolean("wait_run");
    }

    public void setRunning(boolean running) {
        _config.config("wait_run", running);
    }

    public boolean isPause() {
        return _config.getBoolean("wait_pause");
    }

    public void setPause(boolean pause) {
        _config.config("wait_pause", pause);
    }

    public boolean close() {
        LogUtils.d("stop waiting...");

        final AFAccountData accountData = AFFacade.getAccountData();
        // One-element array so the anonymous listener can write the outcome back into this
        // method's local.
        final boolean[] okay = {false};

        AFStopWaitingRequest request = new AFStopWaitingRequest(accountData.getUID(), accountData.getToken(),
                -1, new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> results) {
                LogUtils.i("stopped waiting.");
                okay[0] = true;
            }

            @Override
            public void onFailure(ReturnCode returnCode) {
                LogUtils.e("stop waiting, Return Code = " + returnCode);
                // InvalidParam is counted as a successful stop; any other return code makes close
                // report false.
                okay[0] = returnCode.equals(ReturnCode.InvalidParam);
            }
        });

        request.run();
        // Reads the flag as soon as run() returns, so the result is true only if a listener
        // callback set it before then.
        return okay[0];
    }

    public void waitForTutorialEnd() {
        final TutorialData tutorialData = AFFacade.getTutorialData();

        // Polls once a second with no timeout; the calling thread stays here until the tutorial
        // flag turns true.
        while (!tutorialData.isDisplayTutorialWaiting()) {
            MainThread.sleep(1000);
            LogUtils.d("waiting for waiting tutorial end...");
        }
    }

    public boolean resume() {
        final boolean[] okay = {false};
        AFAccountData accountData = AFFacade.getAccountData();
        final double lng = accountData.getLongitude();
        final double lat = accountData.getLatitude();

        AFWaitRequest request = new AFWaitRequest(accountData.getUID(), accountData.getToken(), lng, lat,
                accountData.getSexualType(), "", new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> results) {
                LogUtils.v(String.format("wait by {%f, %f}", lng, lat));
                okay[0] = true;
            }

            @Override
            public void onFailure(ReturnCode returnCode) {
                LogUtils.e("wait error:" + returnCode);
                // On InvalidParam the session is marked not running, which ends the loop in run at
                // its next check, and the call still reports true.
                if (ReturnCode.InvalidParam.equals(returnCode)) {
                    setRunning(false);
                    okay[0] = true;
                } else {
                    okay[0] = false;
                }
            }
        });
        request.run();

        return okay[0];
    }

    public void run() {
        if (isRunning()) {
            waitForTutorialEnd();

            // The return value is ignored; after a failure other than InvalidParam the loop keeps
            // running and only tries again once the five-minute interval has passed.
            resume();
            LogUtils.d("wait: started.");
            long beginTime = System.currentTimeMillis();

            while (isRunning()) {
                if (!isPause()) {
                    // beginTime keeps advancing during a pause, so after a pause longer than five
                    // minutes the first unpaused pass re-sends at once and restarts the interval.
                    long duration = System.currentTimeMillis() - beginTime;
                    // re-send the wait request every five minutes
                    if (duration > 5 * 60 * 1000) {
                        resume();
                        beginTime = System.currentTimeMillis();
                    }
                } else {
                    LogUtils.v("wait: pause..");
                }

                // The flags are re-read every two seconds, so a change to running or pause takes
                // effect within about that delay.
                MainThread.sleep(2000);
            }
        }
    }
}
