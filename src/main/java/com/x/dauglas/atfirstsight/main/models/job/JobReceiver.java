/*
 * Passes command strings from background code to the UI through an explicit broadcast to this
 * receiver. sendNotification broadcasts the command as a "cmd" extra only when the app state is 0
 * or 1, and onReceive forwards that string to the facade as a UI notification.
 */
package com.x.dauglas.atfirstsight.main.models.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;

public class JobReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String cmd = intent.getStringExtra("cmd");
        LogUtils.d("JobReceiver: receive " + cmd);
        // The command is passed on unchanged. A broadcast without a "cmd" extra passes null.
        AFFacade.get().sendUINotification(cmd);
    }

    public static void sendNotification(Context context, String cmd)
    {
        AFAccountData accountData = AFFacade.getAccountData();
        int state = accountData.getAppState();
        // With no activity running, the state is forced to 2 and saved, which falls to the default
        // case and suppresses the broadcast.
        if(!AFCommonUtils.checkActivityRunning(context)) {
            state = 2;
            accountData.setAppState(state);
        }

        // 仅在应用状态为 0 或 1 时广播
        switch (state) {
            case 0:
            case 1:
            // The intent names this receiver class, so onReceive is the one that handles it.
            Intent intent = new Intent(context, JobReceiver.class);
            intent.putExtra("cmd", cmd);
            context.sendBroadcast(intent);
            break;
            default:
            break;
        }
    }
}
