package com.facebook;

/**
 * Stand-in for com.facebook.FacebookCallback (Facebook Android SDK 4.x).
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
