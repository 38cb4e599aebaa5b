/*
 * Deletes the messages whose ids are in the given list, which is passed to the request as is. Only
 * the return code is reported, and the request is logged at debug level.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.DelMsgsAns;
import com.x.dauglas.atfirstsight.thrift.DelMsgsReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.List;

import org.apache.thrift.TException;

public class AFDeleteMsgRequest extends AFAbstractRequest {
	private String _uid;
	private String _token;
	private List<Long> _msgids;
	public AFDeleteMsgRequest(String uid,String token,List<Long> msgids,OnResultListener l) {
		super(l);
		_uid=uid;
		_token=token;
		_msgids=msgids;
	}

	@Override
	protected ReturnCode sendRequest() {
		DelMsgsAns ans=null;
		DelMsgsReq req = new DelMsgsReq(_uid, _token, _msgids);
		ReturnCode ret=ReturnCode.Fail;
		LogUtils.d(req.toString());
		try {
		    ans =_client.DelMsgs(req);
		    // A non-Okay code is passed to run(), which retries only on Error or Fail.
		    ret=ans.ret;
		    
		} catch (TException e) {
			LogUtils.e(e.getMessage());
			ret=ReturnCode.Error;
		}
		return ret;
		
	}

}
