/*
 * Sends the user's longitude, latitude, sexual type and a location string through the Available
 * Thrift call and returns the server's return code.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.AvailableAns;
import com.x.dauglas.atfirstsight.thrift.AvailableReq;
import com.x.dauglas.atfirstsight.thrift.DeviceType;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.SexualType;

import org.apache.thrift.TException;

public class AFWaitRequest extends AFAbstractRequest {

  private String _uid;
  private String _token;
  /**
   * Longitude comes before latitude in both the constructor and AvailableReq, so a caller holding
   * a latitude/longitude pair must pass it reversed.
   */
  private double _longitude;
  private double _latitude;
  private SexualType _sexualType;
  private String _location;

  public AFWaitRequest(String uid, String token, double longitude, double latitude,
      SexualType sexualType, String location, OnResultListener l) {
    super(l);
    _uid = uid;
    _token = token;
    _longitude = longitude;
    _latitude = latitude;
    _sexualType = sexualType;
    _location = location;
  }

  @Override
  protected ReturnCode sendRequest() {
    ReturnCode ret;
    // The device type is fixed to Android and the last argument is always true, so only the first
    // six values vary between requests.
    AvailableReq req = new AvailableReq(_uid, _token, _longitude, _latitude, _sexualType, _location, DeviceType.Android, true);
    try {
      AvailableAns ans = _client.Available(req);
      ret = ans.ret;
    } catch (TException e) {
      // Failures print a stack trace instead of going through LogUtils, and the caller gets
      // ReturnCode.Error.
      e.printStackTrace();
      ret = ReturnCode.Error;
    }
    return ret;
  }
}
