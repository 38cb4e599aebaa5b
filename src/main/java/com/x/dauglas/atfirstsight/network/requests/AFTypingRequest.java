/*
 * Sends a typing state for a target user through the Typing Thrift call and returns the server's
 * return code, or ReturnCode.Error when the call throws a TException.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.TypingAns;
import com.x.dauglas.atfirstsight.thrift.TypingReq;

import org.apache.thrift.TException;

public class AFTypingRequest extends AFAbstractRequest {

  private String _uid;
  private String _token;
  private String _targetUID;
  /**
   * Passed as the last TypingReq argument, after the target uid, so each change of state needs a
   * new request object.
   */
  private boolean _stop;

  public AFTypingRequest(String uid, String token, String target_uid, boolean stop,
      OnResultListener l) {
    super(l);
    _uid = uid;
    _token = token;
    _targetUID = target_uid;
    _stop = stop;
  }

  @Override
  protected ReturnCode sendRequest() {
    ReturnCode ret;
    TypingReq req = new TypingReq(_uid, _token, _targetUID, _stop);
    try {
      TypingAns ans = _client.Typing(req);
      ret = ans.getRet();
    } catch (TException e) {
      // This request logs the exception object as well as its message, so the stack trace is kept.
      LogUtils.e("e:" + e.getMessage(), e);
      ret = ReturnCode.Error;
    }
    return ret;
  }
}
