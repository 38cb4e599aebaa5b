package com.x.dauglas.atfirstsight.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.lidroid.xutils.util.LogUtils;

/**
 * Black full-screen cover shown by AFRoomProximitySensor while the phone is held to the ear during
 * a call. The sensor's "android.intent.action.MY_RECEIVER" broadcast closes it.
 */
public class BlackScreenActivity extends Activity {

    private BroadcastReceiver _receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("BlackScreen: close");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("android.intent.action.MY_RECEIVER");
        // From API 33 a runtime receiver must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(_receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(_receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(_receiver);
        super.onDestroy();
    }
}
