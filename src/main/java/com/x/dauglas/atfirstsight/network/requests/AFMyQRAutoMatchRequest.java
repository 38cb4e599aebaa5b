/*
 * Fetches the caller's current auto-match info from the server. The constructor stores the uid and
 * token. sendRequest logs the request, calls _client.MyQRAutoMatch, stores the answer's infos
 * under AUTO_MATCH_INFO in a new results map, then logs the answer and returns its code. A
 * TException is logged with its stack trace and mapped to ReturnCode.Error, and no new map is
 * built.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.MyQRAutoMatchAns;
import com.x.dauglas.atfirstsight.thrift.MyQRAutoMatchReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.apache.thrift.TException;

// get my auto match info
public class AFMyQRAutoMatchRequest extends AFAbstractRequest {
    private String _uid;
    private String _token;

    public static final String AUTO_MATCH_INFO = "AUTO_MATCH_INFO";

    public AFMyQRAutoMatchRequest(String uid, String token, OnResultListener l) {
        super(l);

        this._uid = uid;
        this._token = token;
    }

    @Override
    protected ReturnCode sendRequest() {
        MyQRAutoMatchReq req = new MyQRAutoMatchReq(this._uid, this._token);
        LogUtils.d(req.toString());
        MyQRAutoMatchAns ans;
        ReturnCode ret;

        try {
            ans = this._client.MyQRAutoMatch(req);
            this._results = new HashMap<String, Object>();
            this._results.put(AUTO_MATCH_INFO, ans.getInfos());
            LogUtils.d(ans.toString());
            ret = ans.getRet();
        } catch (TException e) {
            LogUtils.e(e.toString(), e);
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
