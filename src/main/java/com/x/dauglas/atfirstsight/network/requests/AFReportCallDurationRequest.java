/*
 * Reports how long a chat session lasted. sendRequest sends the uid, token, target, session id,
 * duration and video flag in one ReportCallDurationReq, and returns the answer's code without
 * storing any results. A TException is logged with its stack trace and turned into
 * ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.ReportCallDurationAns;
import com.x.dauglas.atfirstsight.thrift.ReportCallDurationReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import org.apache.thrift.TException;

/**
 * Report the chatting session duration.
 */

public class AFReportCallDurationRequest extends AFAbstractRequest {
    private String _uid;
    private String _token;
    private String _targetUID;
    private long _SID;
    /**
     * No unit conversion or range check happens here, so a zero or negative value is sent as it
     * is.
     */
    private int _duration;
    private boolean _isVideo;

    public AFReportCallDurationRequest(String uid, String token, String targetUID, long sid, int duration, boolean isVideo, OnResultListener l) {
        super(l);

        this._uid = uid;
        this._token = token;
        this._targetUID = targetUID;
        this._SID = sid;
        this._duration = duration;
        this._isVideo = isVideo;
    }

    @Override
    protected ReturnCode sendRequest() {
        ReportCallDurationReq req = new ReportCallDurationReq(this._uid, this._token, this._targetUID, this._SID, this._duration, this._isVideo);
        ReportCallDurationAns ans;
        ReturnCode ret;

        try {
            ans = this._client.ReportCallDuration(req);
            ret = ans.getRet();
        } catch (TException e) {
            LogUtils.e(e.getMessage(), e);
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
