/*
 * Sends CheckStatus with the user id and token and reports only the return code, so an auth
 * failure reaches the default handler.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.CheckStatusAns;
import com.x.dauglas.atfirstsight.thrift.CheckStatusReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import org.apache.thrift.TException;

public class AFCheckStatusRequest extends AFAbstractRequest {

	private String _uid;
	private String _token;

	public AFCheckStatusRequest(String uid, String token, OnResultListener l) {
		super(l);
		_uid = uid;
		_token = token;
	}

	@Override
	protected ReturnCode sendRequest() {
		CheckStatusReq req = new CheckStatusReq(_uid,_token);
		ReturnCode ret=ReturnCode.Fail;
		try {
			CheckStatusAns ans = _client.CheckStatus(req);
			ret = ans.ret;
		} catch (TException e) {
			e.printStackTrace();
			// Turned into Error so the base class retries once.
			ret = ReturnCode.Error;
		}
		return ret;
	}

}
