/*
 * Asks the server to delete the account after a delay given by the caller, whose unit the code
 * does not show. Only the return code is used; _results stays unset.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.DeferredDeleteAccountAns;
import com.x.dauglas.atfirstsight.thrift.DeferredDeleteAccountReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import org.apache.thrift.TException;

public class AFDeleteAccountRequest extends AFAbstractRequest {
	private String _uid;
	private String _token;
	private int _delay;
	public AFDeleteAccountRequest(String uid,String token,int delay,OnResultListener l) {
		super(l);
		_uid=uid;
		_token=token;
		_delay=delay;
	}

	@Override
	protected ReturnCode sendRequest() {
		DeferredDeleteAccountReq req = new DeferredDeleteAccountReq(_uid,_token,_delay);
		ReturnCode ret=ReturnCode.Fail;
		try {
			DeferredDeleteAccountAns ans=_client.DeferredDeleteAccount(req);
			ret = ans.getRet();			
		} catch (TException e) {
			// Logs only the message, without the stack trace, before the call becomes an Error.
			LogUtils.e("Delete Account:"+e.getMessage());
			ret=ReturnCode.Error;
		}
		return ret;
	}

}
