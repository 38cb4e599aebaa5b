/*
 * Registers a device ID for the user with the server through UpdateDeviceInfo and returns the
 * server's return code. The device type is always DeviceType.Android, and both the request and the
 * answer are written to the debug log.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.DeviceType;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UpdateDeviceInfoAns;
import com.x.dauglas.atfirstsight.thrift.UpdateDeviceInfoReq;

import org.apache.thrift.TException;

public class AFUpdateDeviceRequest extends AFAbstractRequest {
  private String _uid;
  private String _token;
  private String _deviceID;

  public AFUpdateDeviceRequest(String uid, String token, String deviceID, OnResultListener l) {
    super(l);
    _uid = uid;
    _token = token;
    _deviceID = deviceID;
  }

  @Override
  protected ReturnCode sendRequest() {
    ReturnCode ret;
    // Token is set only after logging so it stays out of the log
    UpdateDeviceInfoReq req =
        new UpdateDeviceInfoReq(_uid, null, _deviceID, DeviceType.Android);
    LogUtils.d(req.toString());
    // This line must stay between the debug log and the call: moved earlier, it puts the token in
    // the log, and removed, it sends a null token.
    req.setToken(_token);
    try {
      UpdateDeviceInfoAns ans = _client.UpdateDeviceInfo(req);
      // The whole answer is logged at debug level before its return code is read.
      LogUtils.d(ans.toString());
      ret = ans.ret;
    } catch (TException e) {
      // Failures go to the stack trace rather than LogUtils, and the caller gets ReturnCode.Error.
      e.printStackTrace();
      ret = ReturnCode.Error;
    }
    return ret;
  }
}
