/*
 * Tells the server that the call with the target user in session sid is rejected. sendRequest
 * sends the uid, token, target, sid and a payload string in a RejectCallReq, and returns only the
 * answer's code. A TException is logged with its stack trace and mapped to ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.RejectCallAns;
import com.x.dauglas.atfirstsight.thrift.RejectCallReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import org.apache.thrift.TException;

/**
 * Tell the target user the call is rejected.
 */

public class AFRejectCallRequest extends AFAbstractRequest {
    private String _uid;
    private String _token;
    private String _targetUID;
    private long _sid;
    /**
     * Extra text sent with the rejection, passed through unchanged as the last request field.
     */
    private String _payload;

    public AFRejectCallRequest(String uid, String token, String target_uid, long sid, String payload, OnResultListener l) {
        super(l);
        this._uid = uid;
        this._token = token;
        this._targetUID = target_uid;
        this._sid = sid;
        this._payload = payload;
    }

    @Override
    protected ReturnCode sendRequest() {
        RejectCallReq req = new RejectCallReq(this._uid, this._token, this._targetUID, this._sid, this._payload);
        RejectCallAns ans;
        ReturnCode ret;

        try {
            ans = this._client.RejectCall(req);
            ret = ans.getRet();
        } catch (TException e) {
            LogUtils.e(e.getMessage(), e);
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
