/*
 * Asks the server, through the inherited _client, for the profile of one other user on behalf of
 * the signed-in user. The constructor only stores the three strings. sendRequest builds the
 * request from them, stores the returned info under USER_INFO in a fresh results map, and returns
 * the server's code. If the Thrift call throws, it returns ReturnCode.Error instead and builds no
 * new map.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.GetFriendInfoAns;
import com.x.dauglas.atfirstsight.thrift.GetFriendInfoReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.apache.thrift.TException;

/**
 * Get info of someone you match.
 */

public class AFGetFriendRequest extends AFAbstractRequest {
    private String _targetUID;
    private String _uid;
    private String _token;

    public static final String USER_INFO = "USER_INFO";

    public AFGetFriendRequest(String UID, String token, String targetUID, OnResultListener l) {
        super(l);
        this._targetUID = targetUID;
        this._uid = UID;
        this._token = token;
    }

    @Override
    protected ReturnCode sendRequest() {
        GetFriendInfoReq req = new GetFriendInfoReq(this._uid, this._token, this._targetUID);
        GetFriendInfoAns ans;
        ReturnCode ret;

        try {
            ans = this._client.GetFriendInfo(req);
            this._results = new HashMap<String, Object>();
            this._results.put(USER_INFO, ans.getInfo());
            ret = ans.ret;
        } catch (TException e) {
            LogUtils.e(e.getMessage());
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
