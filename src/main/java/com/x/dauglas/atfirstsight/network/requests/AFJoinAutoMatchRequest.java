/*
 * Enrolls the user in server-side automatic matching for one question, filtered by partner sexual
 * type, a limit and a school. The constructor stores the seven request values. sendRequest packs
 * them into a JoinQRAutoMatchReq, logs the request and the answer at debug level, and returns only
 * the answer's return code. A TException is logged with its stack trace and mapped to
 * ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.JoinQRAutoMatchAns;
import com.x.dauglas.atfirstsight.thrift.JoinQRAutoMatchReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.SexualType;

import org.apache.thrift.TException;

/**
 * Request of joining auto match by a question
 */

public class AFJoinAutoMatchRequest extends AFAbstractRequest {
    private String _uid;
    private String _token;
    private String _qid;
    /**
     * Passed unchecked to the request, since no range is enforced here. A zero or negative value
     * goes to the server as given.
     */
    private int _limit;
    private SexualType _sexual = null;
    private String _school;
    private boolean _onlyMatchSchool;

    public AFJoinAutoMatchRequest(String uid, String token, String qid, int limit, SexualType sexual, String school, boolean only, OnResultListener l) {
        super(l);
        this._uid = uid;
        this._token = token;
        this._sexual = sexual;
        this._qid = qid;
        this._limit = limit;
        this._school = school;
        this._onlyMatchSchool = only;
    }

    @Override
    protected ReturnCode sendRequest() {
        JoinQRAutoMatchReq req = new JoinQRAutoMatchReq(this._uid, this._token, this._qid, this._limit, this._sexual, this._school, this._onlyMatchSchool);
        LogUtils.d(req.toString());
        JoinQRAutoMatchAns ans;
        ReturnCode ret;

        try {
            ans = this._client.JoinQRAutoMatch(req);
            LogUtils.d(ans.toString());
            ret = ans.getRet();
        } catch (TException e) {
            LogUtils.e(e.toString(), e);
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
