/*
 * Fetches one page of the caller's friend list. The friends are stored under FRIEND_LIST and the
 * total page count under TOTAL_PAGE, so a caller can ask for the next page until it reaches the
 * total.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.GetFriendListAns;
import com.x.dauglas.atfirstsight.thrift.GetFriendListReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.apache.thrift.TException;

public class AFFetchFriendsRequest extends AFAbstractRequest {

	public static final String FRIEND_LIST="list";
	public static final String TOTAL_PAGE="pages";
	private String _uid;
	private String _token;
	private int _page;
	public AFFetchFriendsRequest(String uid,String token,int page,OnResultListener l) {
		super(l);
		_uid=uid;
		_token=token;
		_page=page;
	}

	@Override
	protected ReturnCode sendRequest() {
		GetFriendListAns ans=null;
		GetFriendListReq req = new GetFriendListReq(_uid, _token, _page);
		ReturnCode ret=ReturnCode.Fail;
		try {
		    ans =_client.GetFriendList(req);
			// A new map each attempt; after a retry only the second reply's page is kept.
			_results=new HashMap<String, Object>();
			_results.put(FRIEND_LIST, ans.getFriends());
			_results.put(TOTAL_PAGE, ans.getTotal_pages());
			ret=ans.ret;
		} catch (TException e) {
			LogUtils.e(e.getMessage());
			// Error lets the base class try the same page once more.
			ret=ReturnCode.Error;
		}
		return ret;
	}

}
