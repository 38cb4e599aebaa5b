/*
 * Fetches the caller's messages and stores the list under MSG_LIST and the reply's now value under
 * NOW. The listener reads both from the map passed to onSuccess. Only the user id and token are
 * sent.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.FetchMsgsAns;
import com.x.dauglas.atfirstsight.thrift.FetchMsgsReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.apache.thrift.TException;

public class AFFetchMsgRequest extends AFAbstractRequest {

	public static final String MSG_LIST="msg_list";
	public static final String NOW="now";
	private String _uid;
	private String _token;
	
	public AFFetchMsgRequest(String uid,String token,
			OnResultListener l) {
		super(l);
		_uid=uid;
		_token=token;
		
	}

	@Override
	protected ReturnCode sendRequest() {
		FetchMsgsAns ans=null;
		FetchMsgsReq req = new FetchMsgsReq(_uid, _token);
		ReturnCode ret=ReturnCode.Fail;
		try {
		    ans =_client.FetchMsgs(req);
			// Replaced on each attempt, so a retry overwrites the list from a first, failed reply.
			_results=new HashMap<String, Object>();
			_results.put(MSG_LIST, ans.getMsgs());
			_results.put(NOW, ans.getNow());
			ret=ans.ret;
		} catch (TException e) {
			LogUtils.e(e.getMessage());
			// Transport failures become Error, which run() retries once.
			ret=ReturnCode.Error;
		}
		return ret;
	}

}
