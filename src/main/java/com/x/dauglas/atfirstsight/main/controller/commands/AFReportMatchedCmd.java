/*
 * Reports the current match partner. A screenshot is taken on the calling thread. A background
 * thread then saves it to "afs/screenshot/report.jpg" on external storage and uploads it with the
 * account UID and token. The report is sent with the returned URL and the reason from the
 * notification body. The outcome is shown as "reportmdss" or "reportmdfe".
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import android.graphics.Bitmap;
import android.os.Environment;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFReportMatchedCmd extends SimpleCommand {
	public void execute(final INotification notification) {
		final long beginTime = System.currentTimeMillis();
		final String reason = (String) notification.getBody();
		// The screenshot is captured before the thread starts, so it shows the screen as it was
		// when the command ran.
		final Bitmap bitmap = AFCommonUtils.screenshot();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = new File(Environment.getExternalStorageDirectory(), "afs/screenshot");
				dir.mkdirs();
				File path = new File(dir, "report.jpg");
				int ret = AFCommonUtils.saveBitmapSDCard(bitmap, path);
				// A negative return from saveBitmapSDCard counts as a failed save; the report is
				// not uploaded or sent.
				if (ret < 0) {
					AFFacade.get().sendUINotification("reportmdfe");
				}
				else {
					AFAccountData account = AFFacade.getAccountData();
					String remoteURL = AFCommonUtils.uploadReportSnapshot(path.getAbsolutePath(), account.getUID(), account.getToken());
					AFSessionRoom room = AFFacade.getSessionRoom();
					// Without a session room, no report is sent and no result notification goes
					// out.
					if (room != null) {
						String resultNotification = null;
						boolean result = AFBranch.get().report(room.getTargetInfo().getUid(), remoteURL, reason);
						if (result) {
							resultNotification = "reportmdss";
						}
						else {
							resultNotification = "reportmdfe";
						}
						LogUtils.d("report match:" + resultNotification);
						LogUtils.d("report match:" + reason);
						
						// keep the report progress visible for at least one second
				        long fillTime = System.currentTimeMillis() - beginTime;
				        // For example, if 300 ms have passed since the command began, the thread
				        // sleeps 700 ms; after a second or more it does not sleep.
				        long needSleep = 1000 - fillTime;
			        	if (needSleep > 0) {
			        		MainThread.sleep(needSleep);
			        	}
				        AFFacade.get().sendUINotification(resultNotification);
					}
				}
			}
		}).start();
	}
}
