/*
 * Removes the target user from the caller's friends. The reply's change version is stored under
 * VERSION ("ver") for the listener. The request and the reply are both written to the debug log.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.RemoveFriendAns;
import com.x.dauglas.atfirstsight.thrift.RemoveFriendReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.apache.thrift.TException;

public class AFDeleteFriendRequest extends AFAbstractRequest {

	public static final String VERSION="ver";
	private String _uid;
	private String _token;
	private String _targetUID;
	public AFDeleteFriendRequest(String uid,String token,String targetUID,
			OnResultListener l) {
		super(l);
		_uid=uid;
		_token=token;
		_targetUID=targetUID;
	}

	@Override
	protected ReturnCode sendRequest() {
		RemoveFriendReq req = new RemoveFriendReq(_uid,_token,_targetUID);
		RemoveFriendAns ans=null;
		ReturnCode ret=ReturnCode.Fail;
		LogUtils.d(req.toString());
		try {
			ans=_client.RemoveFriend(req);
			LogUtils.d(ans.toString());
			// A fresh map on each attempt, filled before the code is checked.
			_results=new HashMap<String, Object>();
			_results.put(VERSION, ans.getChange_version());
			// Read from the public ret field rather than through getRet().
			ret=ans.ret;
		} catch (TException e) {
			LogUtils.e(e.getMessage());
			ret=ReturnCode.Error;
		}
		return ret;
	}

}
