/*
 * Fetches the intimacy statistics between the caller and a target user, and spreads the answer's
 * fields over seven string keys in the results map. The constructor keeps the uid, token and
 * target. sendRequest logs the request, makes the call on _client, logs the answer, fills the map
 * and passes the server's return code through. Any TException becomes ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.GetIntimacyAns;
import com.x.dauglas.atfirstsight.thrift.GetIntimacyReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.apache.thrift.TException;

public class AFGetIntimacyRequest extends AFAbstractRequest {
    /**
     * These are the keys under which sendRequest stores each answer field, and callers read the
     * map back with the same constants. For example, the voice chat duration goes under
     * AUDIO_DURATION, not a VOICE key.
     */
    public static final String INTIMACY = "INTIMACY";
    public static final String SEND_MSGS = "SEND_MSGS";
    public static final String RECEIVE_MSGS = "RECEIVE_MSGS";
    public static final String SEND_YOS = "SEND_YOS";
    public static final String RECEIVE_YOS = "RECEIVE_YOS";
    public static final String VIDEO_DURATION = "VIDEO_DURATION";
    public static final String AUDIO_DURATION = "AUDIO_DURATION";

    private String _uid;
    private String _token;
    private String _targetUID;

    public AFGetIntimacyRequest(String uid, String token, String targetUID, OnResultListener l) {
        super(l);
        this._uid = uid;
        this._token = token;
        this._targetUID = targetUID;
    }

    @Override
    protected ReturnCode sendRequest() {
        GetIntimacyReq req = new GetIntimacyReq(this._uid, this._token, this._targetUID);
        LogUtils.d(req.toString());

        GetIntimacyAns ans;
        ReturnCode ret;

        try {
            ans = this._client.GetIntimacy(req);
            LogUtils.d(ans.toString());

            // The map is replaced only after the call has returned, so a failed call does not
            // touch _results here.
            this._results = new HashMap<String, Object>();
            this._results.put(INTIMACY, ans.getScore());
            this._results.put(RECEIVE_MSGS, ans.getRecv_msgs());
            this._results.put(RECEIVE_YOS, ans.getRecv_yos());
            this._results.put(SEND_MSGS, ans.getSend_msgs());
            this._results.put(SEND_YOS, ans.getSend_yos());
            this._results.put(VIDEO_DURATION, ans.getVideo_chat_duration());
            this._results.put(AUDIO_DURATION, ans.getVoice_chat_duration());

            ret = ans.ret;
        } catch (TException e) {
            LogUtils.e(e.getMessage());
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
