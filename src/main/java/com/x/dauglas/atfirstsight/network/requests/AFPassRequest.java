/*
 * Sends the pass to the server as a dislike: a DislikeReq through _client.Dislike, carrying the
 * uid, token, target and session id sid. sendRequest returns the answer's ret field directly and
 * builds no results map. A TException is logged by message and becomes ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.DislikeAns;
import com.x.dauglas.atfirstsight.thrift.DislikeReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import org.apache.thrift.TException;

/**
 * Pass on the random chatting.
 */

public class AFPassRequest extends AFAbstractRequest {
    private String _uid;
    private String _token;
    private String _targetUID;
    private long _sid;

    public AFPassRequest(String uid, String token, String targetUID, long sid, OnResultListener l) {
        super(l);
        this._uid = uid;
        this._token = token;
        this._targetUID = targetUID;
        this._sid = sid;
    }

    @Override
    protected ReturnCode sendRequest() {
        DislikeReq req = new DislikeReq(this._uid, this._token, this._targetUID, this._sid);
        DislikeAns ans;
        ReturnCode ret;

        try {
            ans = this._client.Dislike(req);
            ret = ans.ret;
        } catch (TException e) {
            LogUtils.e(e.getMessage());
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
