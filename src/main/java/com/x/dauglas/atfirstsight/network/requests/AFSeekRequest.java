/*
 * Asks the server for a random chat partner near a location, filtered by sexual type, distance,
 * age and language. sendRequest fills a Random10Req field by field from the stored values, sets
 * the dynamic duration flag on every request, and makes the Random10 call. On success it copies
 * the partner's coordinates, location, user info, session id, wait value and chat duration into a
 * new results map under seven keys. A TException is logged and returned as ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.Random10Ans;
import com.x.dauglas.atfirstsight.thrift.Random10Req;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.SexualType;

import java.util.HashMap;

import org.apache.thrift.TException;

/**
 * Seek for others.
 */

public class AFSeekRequest extends AFAbstractRequest {
    private String _uid;
    private String _token;
    private double _longitude;
    private double _latitude;
    private SexualType _sexualType;
    private int _distance;
    private int _age;
    private String _language;

    /**
     * Most keys are short strings such as lat and sid, while DURATION uses its own name as its
     * value. Readers should therefore use the constants rather than guess the literals.
     */
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lng";
    public static final String LOCATION = "loc";
    public static final String USERINFO = "usr";
    public static final String SESSION_ID = "sid";
    public static final String WAIT = "wait";
    public static final String DURATION = "DURATION";

    /**
     * The argument order is longitude before latitude. Swapping them at a call site would still
     * compile but would send a wrong position.
     */
    public AFSeekRequest(String uid, String token, double longitude, double latitude, SexualType sexualType, int distance, int age, String language, OnResultListener l) {
        super(l);
        this._uid = uid;
        this._token = token;
        this._longitude = longitude;
        this._latitude = latitude;
        this._sexualType = sexualType;
        this._distance = distance;
        this._age = age;
        this._language = language;
    }

    @Override
    protected ReturnCode sendRequest() {
        Random10Req req = new Random10Req();
        req.setUid(this._uid);
        req.setToken(this._token);
        req.setLongitude(this._longitude);
        req.setLatitude(this._latitude);
        req.setSexual(this._sexualType);
        req.setDistance(this._distance);
        req.setAge(this._age);
        req.setLanguage(this._language);
        // This is assigned on the public field and set to true on every request. The answer's
        // random_chat_duration is stored under DURATION below.
        req.support_dynamic_duration = true;
        LogUtils.d(req.toString());
        Random10Ans ans;
        ReturnCode ret;

        try {
            ans = this._client.Random10(req);
            this._results = new HashMap<String, Object>();
            this._results.put(LATITUDE, ans.getLatitude());
            this._results.put(LONGITUDE, ans.getLongitude());
            this._results.put(LOCATION, ans.getLocation());
            this._results.put(USERINFO, ans.getUser());
            this._results.put(SESSION_ID, ans.getSession_id());
            this._results.put(WAIT, ans.getWait());
            this._results.put(DURATION, ans.getRandom_chat_duration());
            ret = ans.ret;
        } catch (TException e) {
            LogUtils.e(e.getMessage());
            ret = ReturnCode.Error;
        }

        return ret;
    }
}
