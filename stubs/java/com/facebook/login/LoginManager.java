package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for com.facebook.login.LoginManager (Facebook Android SDK 4.x). Login runs through
 * FacebookActivity with request code 64207; its result, forwarded to the CallbackManager, gives an
 * access token for the user named by the system property facebook.id, holding the permissions
 * the login asked for.
 */
public class LoginManager {

    private static final int REQUEST_CODE = 64207;
    private static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // A result with data but no permissions answers another dialog with the same code.
                if (data != null && !data.hasExtra(EXTRA_PERMISSIONS)) {
                    return false;
                }
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return true;
                }
                List<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
                String userId = System.getProperty("facebook.id", "100000000000001");
                long now = System.currentTimeMillis();
                List<String> granted = new ArrayList<>(permissions);
                granted.add("public_profile");
                AccessToken token = new AccessToken("EAA" + userId + "x" + Long.toHexString(now), userId, granted,
                        new Date(now + TOKEN_LIFETIME));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
