/*
 * Downloads the account's large avatar image as a PureMVC mediator and then closes out the job it
 * was created for. Registering the mediator calls run directly, so the whole sequence runs on the
 * thread that registered it. First it polls the account avatar link. Then it fetches link +
 * "/large.jpg" into a local file, retrying until the download succeeds. Finally it removes the job
 * from the job data, broadcasts "Setting_Ui_Refresh" and unregisters itself under NAME.
 */
package com.x.dauglas.atfirstsight.main.models.account;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityJob;
import com.x.dauglas.atfirstsight.main.models.job.AFJobData;
import com.x.dauglas.atfirstsight.main.models.job.JobReceiver;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AccountLargeDownloader extends Mediator implements Runnable {

    public static final String NAME = "AccountLargeDownloader";

    /**
     * Job entry handed in at construction; it is removed from the job data once the download step
     * ends, whether or not a download was needed.
     */
    private AFEntityJob _job = null;

    public AccountLargeDownloader(AFEntityJob job) {
        super(NAME, null);
        _job = job;
    }

    public static void register(AFEntityJob job) {
        AFFacade.get().registerMediator(new AccountLargeDownloader(job));
    }

    @Override
    public void handleNotification(INotification notification) {
        super.handleNotification(notification);
    }

    @Override
    public String[] listNotificationInterests() {
        return super.listNotificationInterests();
    }

    @Override
    public void onRegister() {
        LogUtils.d("AccountLargeDownloader: register");

        // run is called on the current thread, not a new one, so the registering call does not
        // return until the download and cleanup have finished.
        run();
    }

    @Override
    public void onRemove() {
        LogUtils.d("AccountLargeDownloader: remove");
    }

    @Override
    public void run() {
        AFAccountData accountData = AFFacade.getAccountData();
        String accessLink = accountData.getAvatar();
        LogUtils.d("AccountLargeDownloader: from access " + accessLink);
        // The loop ends only once getAvatar returns a non-empty string, re-reading it every 2000
        // ms.
        while(accessLink.isEmpty()) {
            LogUtils.d("waiting avatar for < LogInPullFromAccessEx >");
            MainThread.sleep(2000L);
            accessLink = accountData.getAvatar();
        }

        String url = accessLink + "/large.jpg";
        File file = accountData.buildAvatarPath("large.jpg");
        // Downloading is skipped when no path is built (null) or the file already exists;
        // otherwise the loop retries every 1000 ms until defaultDownload returns true.
        if (file != null && !file.exists())
            while(!AFCommonUtils.defaultDownload(url, file)) {
                MainThread.sleep(1000L);
            }

        AFJobData jobData = AFFacade.getJobData();
        jobData.remove(_job);

        // refresh UI
        JobReceiver.sendNotification(AFFacade.getContext(), "Setting_Ui_Refresh");

        // Unregisters under the fixed NAME, the same key that register used.
        AFFacade.get().removeMediator(NAME);
    }
}
