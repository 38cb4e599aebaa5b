package com.facebook;

/**
 * Stand-in for com.facebook.HttpMethod (Facebook Android SDK 4.x): the methods the app sends.
 */
public enum HttpMethod {
    GET,
    DELETE
}
