package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for com.facebook.FacebookActivity (Facebook Android SDK 4.x), the login dialog: the
 * user grants every permission asked for at once, so it answers RESULT_OK with the request's
 * extras (the permissions) and finishes.
 */
public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}
