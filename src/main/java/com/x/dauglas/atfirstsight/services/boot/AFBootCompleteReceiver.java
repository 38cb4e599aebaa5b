/*
 * Starts AFNotificationService whenever this receiver gets a broadcast, after logging the intent's
 * action.
 */
package com.x.dauglas.atfirstsight.services.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.services.notification.AFNotificationService;

public class AFBootCompleteReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    LogUtils.d("BootCompleteReceiver: " + intent.getAction());
    // The action is logged but never checked, so any broadcast delivered here starts the service.
    Intent service = new Intent(context, AFNotificationService.class);
    context.startService(service);
  }
}
