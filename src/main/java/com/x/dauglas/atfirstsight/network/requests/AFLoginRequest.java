/*
 * Signs a user in with an identify string and a receipt, using LoginType.Facebook in both places
 * it is set, and hands the session data back through the results map. Before the call, sendRequest
 * records the login type on the stat-info proxy from AFFacade, so the proxy is updated even if the
 * call then fails. On success it stores five answer values under the key constants. A TException
 * is logged together with the identify and becomes ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.AFProxyStatInfo;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.LoginAns;
import com.x.dauglas.atfirstsight.thrift.LoginReq;
import com.x.dauglas.atfirstsight.thrift.LoginType;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.apache.thrift.TException;

/**
 * Login with identify and receipt.
 */

public class AFLoginRequest extends AFAbstractRequest {
    private String _identify;
    private String _receipt;

    /**
     * NEEDUSR and DEL_CANCEL carry the answer's need_userinfo and deletion_cancelled values, and
     * USERINFO carries its info.
     */
    public static final String UID = "UID";
    public static final String TOKEN = "TOKEN";
    public static final String NEEDUSR = "NEEDUSR";
    public static final String USERINFO = "USERINFO";
    public static final String DEL_CANCEL = "DEL_CANCEL";

    public AFLoginRequest(String identify, String receipt, OnResultListener l) {
        super(l);
        this._identify = identify;
        this._receipt = receipt;
    }

    @Override
    protected ReturnCode sendRequest() {
        AFProxyStatInfo proxyStatInfo = AFFacade.getStatInfoProxy();
        proxyStatInfo.setLoginType(LoginType.Facebook);

        LoginReq req = new LoginReq(this._identify, LoginType.Facebook);
        // The receipt is not part of the two-argument constructor used above, so it is set
        // separately before sending.
        req.setReceipt(this._receipt);
        LoginAns ans;
        ReturnCode ret;

        try {
            ans = this._client.Login(req);
            // the answer carries the session token, so only the result code is logged
            LogUtils.d("Login ret:" + ans.getRet());
            this._results = new HashMap<String, Object>();
            this._results.put(UID, ans.uid);
            this._results.put(TOKEN, ans.token);
            this._results.put(NEEDUSR, ans.need_userinfo);
            this._results.put(USERINFO, ans.getInfo());
            this._results.put(DEL_CANCEL, ans.deletion_cancelled);

            ret = ans.getRet();
        } catch (TException e) {
            LogUtils.e("Login with " + this._identify + " error:" + e.toString(), e);
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
