/*
 * Runs one job as a mediator that starts work from onRegister: it downloads the Facebook avatar
 * URL from account data into a local large.jpg, then uploads it to obtain an avatar URI. It stores
 * that URI, pushes the full profile to the server, sends a settings refresh, unregisters itself
 * and removes its job. Each of the three network steps retries every 2 seconds with no limit, and
 * all of it runs on the thread that registered the mediator.
 */
package com.x.dauglas.atfirstsight.main.models.account;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityJob;
import com.x.dauglas.atfirstsight.main.models.job.AFJobData;
import com.x.dauglas.atfirstsight.main.models.job.JobReceiver;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFUpdateUserDataRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;
import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AccountFirstDownloader extends Mediator implements Runnable {
    public static final String NAME = "AccountFirstUpdater";
    /**
     * Job entry removed from AFJobData only after every step has succeeded.
     */
    private AFEntityJob _job;

    public AccountFirstDownloader(AFEntityJob entityJob) {
        super(NAME, null);
        _job = entityJob;
    }

    public static void register(AFEntityJob entityJob) {
        AFFacade.get().registerMediator(
                new AccountFirstDownloader(entityJob));
    }

    /**
     * Both overrides just defer to Mediator; the work is driven by onRegister, not by
     * notifications.
     */
    @Override
    public void handleNotification(INotification iNotification) {
        super.handleNotification(iNotification);
    }

    @Override
    public String[] listNotificationInterests() {
        return super.listNotificationInterests();
    }

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": register");
        // run() is called directly, not on a new thread, so register() blocks until every retry
        // loop finishes.
        run();
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": remove");
    }

    @Override
    public void run() {
        LogUtils.d(NAME + ": LogInPullFromFacebook");
        AFAccountData accountData = AFFacade.getAccountData();
        File large = accountData.buildAvatarPath("large.jpg");
        String url = accountData.getFacebookAvatar();
        LogUtils.d(NAME + ": " + url);
        // Retries the download every 2 seconds until defaultDownload reports success.
        while (true) {
            boolean okay = AFCommonUtils.defaultDownload(url, large);
            if (okay) {
                break;
            }
            MainThread.sleep(2 * 1000);
        }
        LogUtils.d(NAME + ":upload photo to avatar..");
        String avatarUri = "";
        // An empty URI means the upload failed. A successful upload still sleeps 2 seconds before
        // the check ends the loop.
        while (true) {
            if (!avatarUri.isEmpty()) {
                break;
            }
            avatarUri = AFCommonUtils.uploadAvatar(large.getAbsolutePath(),
                    accountData.getUID(),
                    accountData.getToken());
            MainThread.sleep(2 * 1000);
        }
        accountData.setAvatar(avatarUri);
        File cache = accountData.buildAvatarPath("large.jpg");
        large.renameTo(cache);

        // Retries the profile update every 2 seconds until the server accepts it, so the new
        // avatar URI is always persisted before the job ends.
        while (true) {
            if (updateUserInfo()) {
                break;
            }
            MainThread.sleep(2 * 1000);
        }
        JobReceiver.sendNotification(AFFacade.getContext(), "Setting_Ui_Refresh");
        // The mediator is removed before its job entry is dropped from AFJobData.
        AFFacade.get().removeMediator(NAME);
        AFJobData jobData = AFFacade.getJobData();
        jobData.remove(_job);
    }

    /**
     * Sends the whole profile, including the avatar URI just set, with an empty seventh argument.
     * It returns true only if the success listener ran during request.run().
     */
    private boolean updateUserInfo() {
        final boolean[] ret = new boolean[1];
        AFAccountData accountData = AFFacade.getAccountData();
        AFUpdateUserDataRequest request = new AFUpdateUserDataRequest(
                accountData.getUID(),
                accountData.getToken(),
                accountData.getAvatar(),
                accountData.getBirthday(),
                accountData.getBIO(),
                accountData.getGender(),
                "",
                accountData.getFirstName(),
                accountData.getSexual(),
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> map) {
                        LogUtils.i(NAME + ": log access server - OKAY");
                        ret[0] = true;
                    }

                    @Override
                    public void onFailure(ReturnCode returnCode) {
                        LogUtils.e(NAME + ": log access server - FAILED");
                        ret[0] = false;
                    }
                }
        );
        request.run();
        return ret[0];
    }
}
