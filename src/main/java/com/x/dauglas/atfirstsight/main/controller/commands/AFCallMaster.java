/*
 * Runs a never-ending check, once a minute, that shows a toast and a system notification when the
 * local hour reaches 21, unless the account has disabled the reminder. The is9PMTipped flag on the
 * account data makes the reminder fire once per 21:00 hour. It is set when the tip is shown and
 * cleared in every other hour, so the next evening can tip again.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.views.common.AFToast;
import com.x.dauglas.quickframework.utils.MainThread;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFCallMaster extends SimpleCommand {
    @Override
    public void execute(INotification note) {
        while (true) {

            AFAccountData accountData = AFFacade.getAccountData();
            if (!accountData.is9pmDisable()) {
                Date date = new Date(System.currentTimeMillis());

                // Pattern "k" gives the hour as 1 to 24, so midnight reads 24 rather than 0, while
                // 9:30 PM formats as "21" and matches the check below.
                SimpleDateFormat sdf = new SimpleDateFormat("k", Locale.US);
                int hour = Integer.valueOf(sdf.format(date));
                LogUtils.v("call_master: current time is " + hour);

                if (hour == 21) {
                    if (!accountData.is9PMTipped()) {
                        accountData.set9PMTipped(true);

                        Context context = AFFacade.getContext();
                        String message = context.getString(R.string.toast_9pm_text);
                        AFToast.showStartIcon(
                                context,
                                R.mipmap.ic_notification,
                                message);
                        AFCommonUtils.showNotification(context, AFFacade.ID_NOTIFICATION, message);
                    }

                } else {
                    accountData.set9PMTipped(false);
                }
            }

            // The 60-second pause limits the check to once per minute, and because execute never
            // returns it holds whatever thread runs it.
            MainThread.sleep(60 * 1000l);
        }
    }
}
