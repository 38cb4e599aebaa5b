/*
 * Asks the server to stop a random search through the StopRandom10 Thrift call, sending uid, token
 * and sexual type, and returns the server's return code.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.SexualType;
import com.x.dauglas.atfirstsight.thrift.StopRandom10Ans;
import com.x.dauglas.atfirstsight.thrift.StopRandom10Req;

import org.apache.thrift.TException;

public class AFStopSeekingRequest extends AFAbstractRequest {

  private String _uid;
  private String _token;
  private SexualType _sexualType;

  public AFStopSeekingRequest(String uid, String token, SexualType sexualType,
      OnResultListener l) {
    super(l);
    _uid = uid;
    _token = token;
    _sexualType = sexualType;
  }

  @Override
  protected ReturnCode sendRequest() {
    ReturnCode ret;
    // The request starts empty and each field is filled in through its setter before the call, so
    // all three must be set before StopRandom10 runs.
    StopRandom10Req req = new StopRandom10Req();
    req.setUid(_uid);
    req.setToken(_token);
    req.setSexual(_sexualType);
    // Any TException is logged by message and returned as ReturnCode.Error, so a Thrift failure
    // reaches the caller as a return code rather than as an exception.
    try {
      StopRandom10Ans ans = _client.StopRandom10(req);
      ret = ans.ret;
    } catch (TException e) {
      LogUtils.e(e.getMessage());
      ret = ReturnCode.Error;
    }
    return ret;
  }
}
