/*
 * Records that the user likes the target met in session sid, and returns the server's view of the
 * resulting state. sendRequest sends the uid, token, target and sid. It then stores the answer's
 * state under STATE and its change_version under CHANGE_VER in a new results map. The return code
 * comes from the answer, or is ReturnCode.Error when the Thrift call throws. The constructor sits
 * below sendRequest and only stores its arguments.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.LikeAns;
import com.x.dauglas.atfirstsight.thrift.LikeReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.apache.thrift.TException;

/**
 * Like a match.
 */

public class AFLikeRequest extends AFAbstractRequest {
    private String _uid;
    private String _token;
    private String _targetUID;
    private long _sid;

    public static final String STATE = "state";
    public static final String CHANGE_VER = "change_ver";

    @Override
    protected ReturnCode sendRequest() {
        LikeReq req = new LikeReq(this._uid, this._token, this._targetUID, this._sid);
        LikeAns ans;
        ReturnCode ret;

        try {
            ans = this._client.Like(req);
            this._results = new HashMap<String, Object>();
            this._results.put(STATE, ans.getState());
            this._results.put(CHANGE_VER, ans.getChange_version());
            ret = ans.ret;
        } catch (TException e) {
            LogUtils.e(e.getMessage());
            ret = ReturnCode.Error;
        }

        return ret;
    }

    public AFLikeRequest(String uid, String token, String targetUID, long sid, OnResultListener l) {
        super(l);

        this._uid = uid;
        this._token = token;
        this._targetUID = targetUID;
        this._sid = sid;
    }
}
