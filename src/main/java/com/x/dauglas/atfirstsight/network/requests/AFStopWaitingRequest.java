/*
 * Sends uid, token and an int duration through the Unavailable Thrift call and returns the
 * server's return code, or ReturnCode.Error if a TException is thrown.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UnavailableAns;
import com.x.dauglas.atfirstsight.thrift.UnavailableReq;

import org.apache.thrift.TException;

public class AFStopWaitingRequest extends AFAbstractRequest {

  private String _uid;
  private String _token;
  /**
   * Passed unchanged as the third UnavailableReq argument, with no range check here, so zero or
   * negative values reach the server as given.
   */
  private int _duration;

  public AFStopWaitingRequest(String uid, String token, int duration, OnResultListener l) {
    super(l);
    _uid = uid;
    _token = token;
    _duration = duration;
  }

  @Override
  protected ReturnCode sendRequest() {
    ReturnCode ret;
    UnavailableReq req = new UnavailableReq(_uid, _token, _duration);
    try {
      UnavailableAns ans = _client.Unavailable(req);
      ret = ans.ret;
    } catch (TException e) {
      LogUtils.e(e.getMessage());
      ret = ReturnCode.Error;
    }
    return ret;
  }
}
