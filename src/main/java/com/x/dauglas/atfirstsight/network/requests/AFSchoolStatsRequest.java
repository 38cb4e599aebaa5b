/*
 * Fetches per-school statistics for one question id, sending no uid or token. sendRequest logs the
 * request, calls _client.GetSchoolStat, stores the answer's stats under SCHOOL_STATS in a new
 * results map, logs the answer and returns its code. A TException is logged with its stack trace
 * and returned as ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.GetSchoolStatAns;
import com.x.dauglas.atfirstsight.thrift.GetSchoolStatReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.apache.thrift.TException;

/**
 * Get the stats of different school's choices
 */

public class AFSchoolStatsRequest extends AFAbstractRequest {
    private String _qid;

    // out key
    public static final String SCHOOL_STATS = "SCHOOL_STATS";

    public AFSchoolStatsRequest(String qid, OnResultListener l) {
        super(l);
        this._qid = qid;
    }

    @Override
    protected ReturnCode sendRequest() {
        GetSchoolStatReq req = new GetSchoolStatReq(this._qid);
        LogUtils.d(req.toString());
        GetSchoolStatAns ans;
        ReturnCode ret;

        try {
            ans = this._client.GetSchoolStat(req);
            // The map is made only after the call returns, so a failed call builds no map here.
            this._results = new HashMap<String, Object>();
            this._results.put(SCHOOL_STATS, ans.getStats());
            LogUtils.d(ans.toString());
            ret = ans.getRet();
        } catch (TException e) {
            LogUtils.e(e.toString(), e);
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
