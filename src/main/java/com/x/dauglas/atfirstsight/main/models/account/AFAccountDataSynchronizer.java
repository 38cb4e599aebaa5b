/*
 * Downloads the account config text from the config server and loads it into AFAccountData.
 * Registering the mediator sets the state to kRUNNING and starts an asynchronous GET. The callback
 * parses the body and moves the state to kOKAY, or to kFAILED on a network failure. A caller then
 * uses waitForOkay, which polls that shared state, removes the mediator and reports the outcome.
 */
package com.x.dauglas.atfirstsight.main.models.account;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFAccountDataSynchronizer extends Mediator {

    public static final String  NAME     = "AccountDataSynchronizer";

    private HttpHandler         _handler;

    public AFAccountDataSynchronizer() {
        super(NAME, null);
    }

    /**
     * Sleeps in 500 ms steps until the state leaves kRUNNING. If called before onRegister, the
     * state is still null, so it returns false at once. A response that downloads but fails to
     * parse still ends as kOKAY, so true means the request completed, not that the config was
     * applied.
     */
    public boolean waitForOkay() {
        while (STATE.kRUNNING.equals(getState())) {
            MainThread.sleep(500L);
        }
        AFFacade.get().removeMediator(NAME);
        return STATE.kOKAY.equals(getState());
    }

    @Override
    public void handleNotification(INotification notification) {
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    private        STATE state;
    /**
     * Both accessors are synchronized because the HTTP callback writes the state while waitForOkay
     * reads it on another thread.
     */
    private synchronized STATE getState() { return state; }
    private synchronized void  setState(STATE state) { this.state = state; }

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": register.");

        // build url, set parameters
        setState(STATE.kRUNNING);
        final AFAccountData accountData = AFFacade.getAccountData();
        String url = accountData.getConfigServerUrl();
        RequestParams params = new RequestParams();
        // The no-store header asks caches not to keep the response, so each pull fetches the
        // config again.
        params.setContentType("application/octet-stream");
        params.addHeader("Cache-Control", "no-store");

        //new HttpUtils
        HttpUtils HTTP_UTILS = new HttpUtils(5000*2);

        //start sending
        _handler = HTTP_UTILS.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {
            // The whole response body is parsed as key=value lines. The pull time and configured
            // flag change only when every non-empty line parsed.
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i(NAME + ": download account data - OK");
                if (accountData.inputConfigFromString(responseInfo.result.toString()))
                {
                    accountData.setPullConfigTime(System.currentTimeMillis());
                    accountData.setConfigServer(true);
                    accountData.printProfile();
                    LogUtils.i(NAME + ": parse account data - OK");
                } else {
                    LogUtils.w(NAME + ": parse account data - FAILED");
                }
                setState(STATE.kOKAY);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e(NAME + ": download account data - FAILED");
                // The failure is also sent as a login-error notification carrying the
                // download-failure reason.
                AFFacade.get().sendNotification("stat_login_error",
                        AFStatType.LOGIN_FAILED_REASON.LOGIN_FAILED_DOWNLOAD_FROM_SERVER);
                setState(STATE.kFAILED);
            }
        });
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": remove.");
    }

    private enum STATE {
        kRUNNING,
        kFAILED,
        kOKAY
    }
}
