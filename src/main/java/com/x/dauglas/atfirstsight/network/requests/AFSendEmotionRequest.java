/*
 * Sends one emotion from the user to a target user through the Thrift client inherited from
 * AFAbstractRequest and returns the server's return code. The constructor only stores the
 * arguments, and the call happens in sendRequest.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.SendEmotionAns;
import com.x.dauglas.atfirstsight.thrift.SendEmotionReq;

import org.apache.thrift.TException;

public class AFSendEmotionRequest extends AFAbstractRequest {

  private String _uid;
  private String _token;
  private String _targetUID;
  private String _emotion;

  public AFSendEmotionRequest(String uid, String token, String targetUID, String emotion,
      OnResultListener l) {
    super(l);
    _uid = uid;
    _token = token;
    _targetUID = targetUID;
    _emotion = emotion;
  }

  @Override
  protected ReturnCode sendRequest() {
    ReturnCode ret;
    // The arguments go in the order uid, token, target, emotion, which must match SendEmotionReq's
    // constructor, since all four are Strings and a swap would still compile.
    SendEmotionReq req = new SendEmotionReq(_uid, _token, _targetUID, _emotion);
    try {
      SendEmotionAns ans = _client.SendEmotion(req);
      ret = ans.ret;
    } catch (TException e) {
      LogUtils.e(e.toString());
      ret = ReturnCode.Error;
    }
    return ret;
  }
}
