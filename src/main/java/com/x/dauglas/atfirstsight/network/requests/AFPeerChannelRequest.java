/*
 * Relays a string payload to the target user in session SID through the server's PeerChannel call.
 * sendRequest logs the whole request at verbose level, payload included, then returns the answer's
 * code; no results map is filled. A TException is logged by message only and mapped to
 * ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.PeerChannelAns;
import com.x.dauglas.atfirstsight.thrift.PeerChannelReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import org.apache.thrift.TException;

/**
 * Send particular messages to peer
 */

public class AFPeerChannelRequest extends AFAbstractRequest {
    private String _uid;
    private String _token;
    private String _targetUID;
    private long _SID;
    /**
     * Forwarded unchanged as the last request field. Nothing here checks its content or size.
     */
    private String _payload;

    public AFPeerChannelRequest(String uid, String token, String targetUID, long SID, String payload, OnResultListener l) {
        super(l);
        this._uid = uid;
        this._token = token;
        this._targetUID =targetUID;
        this._SID = SID;
        this._payload = payload;
    }

    @Override
    protected ReturnCode sendRequest() {
        PeerChannelReq req = new PeerChannelReq(this._uid, this._token, this._targetUID, this._SID, this._payload);
        LogUtils.v(req.toString());
        PeerChannelAns ans;
        ReturnCode ret;

        try {
            ans = this._client.PeerChannel(req);
            ret = ans.getRet();
        } catch (TException e) {
            LogUtils.e(e.getMessage());
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
