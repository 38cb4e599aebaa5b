/*
 * Tells the server to end the call with the target user in session sid. sendRequest wraps the uid,
 * token, target and sid in a HangupCallReq, calls _client.HangupCall and returns only the answer's
 * code, so no results map is filled. A TException is logged with its stack trace and turned into
 * ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.HangupCallAns;
import com.x.dauglas.atfirstsight.thrift.HangupCallReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import org.apache.thrift.TException;

/**
 * Hang up the call to the target user
 */

public class AFHungUpCallRequest extends AFAbstractRequest {
    private String _uid;
    private String _token;
    private String _targetUID;
    /**
     * Session id of the call being ended, passed through unchanged.
     */
    private long _sid;

    public AFHungUpCallRequest(String uid, String token, String target_uid, long sid, OnResultListener l) {
        super(l);
        this._uid = uid;
        this._token = token;
        this._targetUID = target_uid;
        this._sid = sid;
    }

    @Override
    protected ReturnCode sendRequest() {
        HangupCallReq req = new HangupCallReq(this._uid, this._token, this._targetUID, this._sid);
        HangupCallAns ans;
        ReturnCode ret;

        try {
            ans = this._client.HangupCall(req);
            ret = ans.getRet();
        } catch (TException e) {
            LogUtils.e(e.getMessage(), e);
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
