/*
 * Keeps the current token in a static field and, as JSON, in private preferences, which
 * loadCurrentAccessToken reads back.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for com.facebook.AccessToken (Facebook Android SDK 4.x). The current token is kept in
 * the preferences, as the SDK does, so that a restarted app finds it again.
 */
public final class AccessToken {

    private static final String PREFERENCES = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY = "com.facebook.AccessTokenManager.CachedAccessToken";

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    /**
     * Unlike the SDK's AccessToken, which also carries an application id, declined permissions and
     * a token source, this stub keeps only these four values.
     */
    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Stores the token (null on logout) and tells every AccessTokenTracker.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = accessToken;
        }
        Context context = FacebookSdk.getApplicationContext();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
            if (accessToken == null) {
                editor.remove(KEY);
            } else {
                editor.putString(KEY, accessToken.toJSON().toString());
            }
            editor.apply();
        }
        AccessTokenTracker.broadcast(old, accessToken);
    }

    static synchronized void loadCurrentAccessToken() {
        String saved = FacebookSdk.getApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null);
        current = null;
        if (saved != null) {
            try {
                JSONObject json = new JSONObject(saved);
                JSONArray array = json.getJSONArray("permissions");
                Set<String> permissions = new HashSet<>();
                for (int i = 0; i < array.length(); i++) {
                    permissions.add(array.getString(i));
                }
                current = new AccessToken(json.getString("token"), json.getString("user_id"), permissions,
                        new Date(json.getLong("expires_at")));
            } catch (JSONException e) {
                current = null;
            }
        }
    }

    private JSONObject toJSON() {
        try {
            return new JSONObject().put("token", token).put("user_id", userId)
                    .put("permissions", new JSONArray(permissions)).put("expires_at", expires.getTime());
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + userId + " permissions:" + permissions + " expires:" + expires + "}";
    }
}
