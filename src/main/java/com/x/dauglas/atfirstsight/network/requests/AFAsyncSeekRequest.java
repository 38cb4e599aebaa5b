/*
 * Asks the server for a random user through GetRandomUser, sending the caller's position,
 * preference filters, language and location text. Six fields of the reply go into _results under
 * the public key constants, so the listener's onSuccess reads them by these keys. A Thrift
 * exception becomes Error, which lets the base class retry once.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.GetRandomUserAns;
import com.x.dauglas.atfirstsight.thrift.GetRandomUserReq;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.SexualType;

import java.util.HashMap;

import org.apache.thrift.TException;

public class AFAsyncSeekRequest extends AFAbstractRequest {
	/**
	 * Keys into _results; LOCATION and DURATION are upper-case strings while the others are
	 * lower-case, so lookups must use these constants.
	 */
	public static final String USERINFO = "usrinfo";
	public static final String SID = "sid";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String LOCATION = "LOCATION";
	public static final String DURATION = "DURATION";
	private String _uid;
	private String _token;
	private double _lng;
	private double _lat;
	private SexualType _sexual;
	private int _distance;
	private int _age;
	private String _language;
	private String _location;

	public AFAsyncSeekRequest(String uid, String token, double lng, double lat,
			SexualType sexual, int distance, int age, String language,
			String location, OnResultListener l) {
		super(l);
		_uid = uid;
		_token = token;
		_lng = lng;
		_lat = lat;
		_sexual = sexual;
		_distance = distance;
		_age = age;
		_language = language;
		_location = location;
	}

	@Override
	protected ReturnCode sendRequest() {
		GetRandomUserReq req = new GetRandomUserReq(_uid, _token, _lng, _lat,
				_sexual, _distance, _age, _language, _location, true);
		ReturnCode ret=ReturnCode.Fail;
		try {
			GetRandomUserAns ans = _client.GetRandomUser(req);
			// A new map on each attempt, so a retry replaces the results of the first try.
			_results = new HashMap<String, Object>();
			_results.put(USERINFO, ans.getUser());
			_results.put(SID, ans.getSession_id());
			_results.put(LNG, ans.getLongitude());
			_results.put(LAT, ans.getLatitude());
			_results.put(LOCATION, ans.getLocation());
			_results.put(DURATION, ans.getRandom_chat_duration());
			// The map is filled before the code is checked, but the listener only sees it when the
			// code is Okay.
			ret = ans.ret;
			
		} catch (TException e) {
			e.printStackTrace();
			ret = ReturnCode.Error;
		}
		return ret;

	}

}
