/*
 * Sends Dislike for the target user within a session and reports only the return code. _results is
 * cleared on every attempt, so onSuccess always receives null.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.DislikeAns;
import com.x.dauglas.atfirstsight.thrift.DislikeReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import org.apache.thrift.TException;

public class AFDislikeRequest extends AFAbstractRequest {
	private String _uid;
	private String _token;
	private String _targetUID;
	private long _sid;
	public AFDislikeRequest(String uid,String token,String targetUID,long sid,OnResultListener l) {
		super(l);
		_uid=uid;
		_token=token;
		_targetUID=targetUID;
		_sid=sid;
	}

	@Override
	protected ReturnCode sendRequest() {
		ReturnCode ret=ReturnCode.Fail;
		DislikeAns ans=null;
		DislikeReq req = new DislikeReq(_uid, _token, _targetUID, _sid);
		try {			
			 ans = _client.Dislike(req);
			// Cleared here, so no results from before the attempt reach the listener.
			_results=null;
			ret=ans.ret;
		} catch (TException e) {
			LogUtils.e(e.getMessage());
			ret=ReturnCode.Error;
		}

		return ret;
	}

}
