/*
 * Ends the current session on the server by sending the uid and token in a LogoutReq. sendRequest
 * returns the answer's code and fills no results map. A TException is logged with a Logout prefix
 * and reported as ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.LogoutAns;
import com.x.dauglas.atfirstsight.thrift.LogoutReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import org.apache.thrift.TException;

/**
 * logout current user
 */

public class AFLogoutRequest extends AFAbstractRequest {
    private String _uid;
    private String _token;

    public AFLogoutRequest(String uid, String token, OnResultListener l) {
        super(l);
        this._uid = uid;
        this._token = token;
    }

    @Override
    protected ReturnCode sendRequest() {
        LogoutReq req = new LogoutReq(this._uid, this._token);
        LogoutAns ans;
        ReturnCode ret;

        try {
            ans = this._client.Logout(req);
            ret = ans.getRet();
        } catch (TException e) {
            LogUtils.e("Logout:" + e.getMessage());
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
