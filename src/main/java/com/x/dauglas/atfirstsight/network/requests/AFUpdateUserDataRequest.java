/*
 * Updates a user's profile on the server through UpdateUserInfo and returns its return code. The
 * constructor takes every profile field at once. sendRequest copies them onto a request that
 * starts with only the uid, logs it, adds the token and sends it. A TException is logged with its
 * stack and mapped to ReturnCode.Error.
 */
package com.x.dauglas.atfirstsight.network.requests;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UpdateUserInfoAns;
import com.x.dauglas.atfirstsight.thrift.UpdateUserInfoReq;

import org.apache.thrift.TException;

public class AFUpdateUserDataRequest extends AFAbstractRequest {

  private String _uid;
  private String _token;
  /**
   * This is a primitive int, so 0 is the only way to say "no birthday given". The other optional
   * fields use null for that instead.
   */
  private int _birthday;
  private String _avatar = null;
  /**
   * This is a boxed Byte so that null can stand for an unset gender, and the same holds for
   * _sexual below.
   */
  private Byte _gender = null;
  private String _language = null;
  private String _nickname = null;
  private Byte _sexual = null;
  private String _bio = null;

  public AFUpdateUserDataRequest(String uid, String token, String avatar, int birthday, String bio,
      Byte gender, String language, String nickname, Byte sexual, OnResultListener l) {
    super(l);
    _uid = uid;
    _token = token;

    _avatar = avatar;
    _birthday = birthday;
    _gender = gender;
    _language = language;
    _nickname = nickname;
    _sexual = sexual;
    _bio = bio;
  }

  @Override
  protected ReturnCode sendRequest() {
    ReturnCode ret;
    // Token is set only after logging so it stays out of the log
    UpdateUserInfoReq req = new UpdateUserInfoReq(_uid, null);
    // The optional fields are passed straight to their setters, null included, with no checks made
    // here.
    req.setAvatar(_avatar);
    req.setGender(_gender);
    req.setLanguage(_language);
    req.setNickname(_nickname);
    req.setBio(_bio);
    req.setSexual_orientation(_sexual);

    // Birthday is only sent when it has been given
    if(_birthday != 0) {
      req.setBirthday(_birthday);
    }
    LogUtils.d(req.toString());
    req.setToken(_token);
    try {
      UpdateUserInfoAns ans = _client.UpdateUserInfo(req);
      LogUtils.d(ans.toString());
      ret = ans.getRet();
    } catch (TException e) {
      LogUtils.e(e.toString(), e);
      ret = ReturnCode.Error;
    }
    return ret;
  }
}
