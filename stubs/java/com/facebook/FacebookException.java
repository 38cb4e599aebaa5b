package com.facebook;

/**
 * Stand-in for com.facebook.FacebookException (Facebook Android SDK 4.x).
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
