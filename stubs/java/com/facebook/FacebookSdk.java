package com.facebook;

import android.content.Context;

/**
 * Stand-in for com.facebook.FacebookSdk (Facebook Android SDK 4.x): keeps the application context
 * and picks up the access token that an earlier login left in the preferences.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AccessToken.loadCurrentAccessToken();
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
