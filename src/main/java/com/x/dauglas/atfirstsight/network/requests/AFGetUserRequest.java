/*
 * Looks up the user info of a target UID. Unlike the friend lookup, it sends no uid or token, only
 * the target. sendRequest calls _client.GetUserInfo, puts the answer's userinfo under USER_INFO in
 * a new results map, and returns the answer's code. On a TException it logs the message and
 * returns ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.GetUserInfoAns;
import com.x.dauglas.atfirstsight.thrift.GetUserInfoReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.apache.thrift.TException;

public class AFGetUserRequest extends AFAbstractRequest {
    private String _targetUID;

    public static final String USER_INFO = "USER_INFO";

    public AFGetUserRequest(String targetUID, OnResultListener l) {
        super(l);
        this._targetUID = targetUID;
    }

    @Override
    protected ReturnCode sendRequest() {
        GetUserInfoReq req = new GetUserInfoReq(this._targetUID);
        GetUserInfoAns ans;
        ReturnCode ret;

        try {
            ans = this._client.GetUserInfo(req);
            this._results = new HashMap<String, Object>();
            this._results.put(USER_INFO, ans.getUserinfo());

            ret = ans.ret;
        } catch (TException e) {
            LogUtils.e(e.getMessage());
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
