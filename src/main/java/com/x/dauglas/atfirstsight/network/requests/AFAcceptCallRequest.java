/*
 * Sends AcceptCall with the user id, token, target uid and session id, and reports only the
 * server's return code. It never writes _results, so a successful listener call receives whatever
 * _results holds, null unless it was set elsewhere.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.AcceptCallAns;
import com.x.dauglas.atfirstsight.thrift.AcceptCallReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import org.apache.thrift.TException;

public class AFAcceptCallRequest extends AFAbstractRequest {
	private String _uid;
	private String _token;
	private String _targetUID;
	private long _sid;
	public AFAcceptCallRequest(String uid,String token,String target_uid,long sid,OnResultListener l) {
		super(l);
		_uid=uid;
		_token=token;
		_targetUID=target_uid;
		_sid=sid;
	}
	@Override
	protected ReturnCode sendRequest() {
		AcceptCallAns ans =null;
		AcceptCallReq req = new AcceptCallReq(_uid,_token,_targetUID,_sid);
		ReturnCode ret=ReturnCode.Fail;
		try {
			 ans=_client.AcceptCall(req);
			 ret = ans.getRet();	
		} catch (TException e) {
			LogUtils.e("e:"+e.getMessage(), e);
			// Mapping transport errors to Error lets run() try once more.
			ret=ReturnCode.Error;
		}
		return ret;
	}

}
