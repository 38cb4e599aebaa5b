/*
 * Sends one chat message to a target user through the inherited Thrift client and returns the
 * server's return code. The constructor stores the text payload and summary, the long _md and the
 * MType, and sendRequest packs them into one SendMsgReq.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.SendMsgAns;
import com.x.dauglas.atfirstsight.thrift.SendMsgReq;

import org.apache.thrift.TException;

public class AFSendMsgRequest extends AFAbstractRequest {

  private String _uid;
  private String _token;
  private String _targetUID;
  private String _payload;
  private String _summary;
  private long _md;
  private MType _type;

  public AFSendMsgRequest(String uid, String token, String targetUID, String payload,
      String summary, long md, MType type, OnResultListener l) {
    super(l);
    _uid = uid;
    _token = token;
    _targetUID = targetUID;
    _payload = payload;
    _summary = summary;
    _md = md;
    _type = type;
  }

  @Override
  protected ReturnCode sendRequest() {
    ReturnCode ret;
    // The order must match SendMsgReq's constructor, because payload and summary are both Strings
    // and swapping them would still compile.
    SendMsgReq req = new SendMsgReq(_uid, _token, _targetUID, _payload, _summary, _md, _type);
    try {
      SendMsgAns ans = _client.SendMsg(req);
      ret = ans.ret;
    } catch (TException e) {
      // Only the exception message is logged, and the caller gets ReturnCode.Error instead of an
      // exception.
      LogUtils.e(e.getMessage());
      ret = ReturnCode.Error;
    }
    return ret;
  }
}
