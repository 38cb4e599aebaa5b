/*
 * Places a Call to the target user with a video flag and stores the session id from the reply
 * under SID. The listener gets that id through onSuccess only when the return code is Okay.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.CallAns;
import com.x.dauglas.atfirstsight.thrift.CallReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.apache.thrift.TException;

public class AFCallRequest extends AFAbstractRequest {
	public final static String SID = "sid";
	private String _uid;
	private String _token;
	private String _targetUID;
	private boolean _video;

	public AFCallRequest(String uid, String token, String targetUID,boolean video,
			OnResultListener l) {
		super(l);
		_uid = uid;
		_token = token;
		_targetUID=targetUID;
		_video = video;
	}

	@Override
	protected ReturnCode sendRequest() {
		CallAns ans =null;
		CallReq req = new CallReq(_uid,_token,_targetUID,_video);
		ReturnCode ret=ReturnCode.Fail;
		try {
			 ans=_client.Call(req);
			 // Built even for non-Okay codes, yet onFail passes only the code, so the session id
			 // is then unused.
			 _results=new HashMap<String, Object>();
			 _results.put(SID, ans.getSession_id());
			 ret = ans.getRet();	
		} catch (TException e) {
			LogUtils.e(e.getMessage(), e);
			// Error, not Fail, marks a transport problem; run() retries both once.
			ret=ReturnCode.Error;
		}
		return ret;
	}

}
