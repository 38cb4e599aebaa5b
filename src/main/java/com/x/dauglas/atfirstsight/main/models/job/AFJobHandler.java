/*
 * Turns job notifications from the PureMVC facade into records in the shared job store, and runs
 * the stored records on a fixed pool of 20 threads. handleNotification stores a record or reuses
 * one and passes its id to executeAsync, which looks the record up and queues execute. run queues
 * every stored record the same way. execute dispatches on the job code: some codes block and retry
 * until their work succeeds and then remove the record, while others hand the record to another
 * mediator or downloader and do not remove it here.
 */
package com.x.dauglas.atfirstsight.main.models.job;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.AFWaitData;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.account.AccountFirstDownloader;
import com.x.dauglas.atfirstsight.main.models.account.AccountLargeDownloader;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityJob;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendListSynchronizer;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendListSynchronizerEx;
import com.x.dauglas.atfirstsight.main.models.friend.FriendDetailUpdater;
import com.x.dauglas.atfirstsight.main.models.friend.FriendProfileUpdater;
import com.x.dauglas.atfirstsight.main.models.friend.NewFriendAvatarUpdater;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFJobHandler extends Mediator
							implements Runnable {

    /**
     * Name under which the facade registers this mediator and looks it up.
     */
    public static final String NAME = "JobHandler";

    // ============ life circle
    public AFJobHandler()
    {
        super(NAME, null);
    }

    // ============ override
    @Override
    public void handleNotification(INotification notification)
    {
        // Each branch only stores or reuses a record and queues it, so the work runs later on the
        // executor thread and not on the notifying thread.
        switch (notification.getName())
        {
            case "JOB_FRIEND_PULL_DATA":
                {   // 拉取好友信息独立对待, 按UID去重
                    AFJobData jobData = AFFacade.getJobData();
                    Msg msg = (Msg)notification.getBody();
                    LogUtils.d("JobHandler: " + "JOB_FRIEND_PULL_DATA" + ": " + msg);
                    // Friend data pulls are deduplicated by the UID in the message. The code
                    // treats -1 as "no record for this UID"; any other id is an existing record,
                    // which is queued again instead of storing a second one.
                    int actionId = jobData.hasUID(msg);
                    if (actionId == -1)
                        actionId = jobData.put(notification.getName(), msg);
                    executeAsync(actionId);
                }
                break;

            case "JOB_FRIEND_PULL_EX":
                {
                    AFJobData jobData = AFFacade.getJobData();
                    LogUtils.d("JobHandler: " + "JOB_FRIEND_PULL_EX");
                    // Only one extended friend sync record is kept. A stored record with this code
                    // is reused, and a new record with no body is put only when the lookup gives
                    // -1.
                    int actionId = jobData.hasCode(notification.getName());
                    if (actionId == -1)
                        actionId = jobData.put(notification.getName());
                    executeAsync(actionId);
                }
                break;

            default:
                {   // 单对单操作
                    AFJobData jobData = AFFacade.getJobData();
                    Msg msg = (Msg)notification.getBody();
                    // Any other name gets a fresh record every time, with no deduplication. Only
                    // the two names in listNotificationInterests are delivered through the facade,
                    // so this branch runs only when handleNotification is called directly with
                    // another name.
                    int actionId = jobData.put(notification.getName(), msg);
                    executeAsync(actionId);
                }
                break;
        }
    }

    @Override
    public String[] listNotificationInterests()
    {
        return new String[] {
            "JOB_FRIEND_PULL_DATA",
            "JOB_FRIEND_PULL_EX"
        };
    }

    @Override
    public void onRegister()
    {
        LogUtils.d("JobHandler: register");
    }

    @Override
    public void onRemove()
    {
        LogUtils.d("JobHandler: remove");
    }

    // ============ implements ...
    @Override
    public void run()
    {
        // Queues every record currently in the store, one executor task each. Nothing is removed
        // here, so records that execute leaves in place are queued again on every call.
        AFJobData jobData = AFFacade.getJobData();
        List<AFEntityJob> jobs = jobData.getAll();
        if (!jobs.isEmpty()) {
            for (AFEntityJob job : jobs) {
                executeAsync(job);
            }
        }
    }

    // ============ internal method

    // async version
    public void executeAsync(final AFEntityJob job)
    {
        // A null record is logged and dropped, so no task is queued that would fail when execute
        // reads its code.
        if (job == null) {
            LogUtils.e("JobHandler: action == null");
            return;
        }

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(job);
            }
        });
    }

    public void executeAsync(int actionId)
    {
        AFJobData jobData = AFFacade.getJobData();
        // The id is resolved at call time. An id with no record is logged and ignored.
        final AFEntityJob job = jobData.get(actionId);
        if(job == null) {
            LogUtils.e("JobHandler: action == null");
            return;
        }

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(job);
            }
        });
    }

    // sync version
    public int execute(AFEntityJob job)
    {
        // Runs one job on the calling thread and always returns 0. The retry loops below have no
        // limit: they sleep 1 or 2 seconds between attempts and hold the executor thread until the
        // call succeeds.
        LogUtils.d(String.format("JobHandler: execute %s id=%d state=%d",
                job.getCode(), job.getId(), job.getState()));

        AFJobData jobData = AFFacade.getJobData();
        // Codes are matched exactly. A record whose code matches no case falls to default and
        // stays in the store untouched.
        switch (job.getCode())
        {
            case "WAIT_START":
                {   // 插入等待队列
                    AFWaitData wait = AFFacade.getWaitAgent();
                    // wait.run() is called on this thread, and the record is removed only after it
                    // returns.
                    wait.run();
                    jobData.remove(job);
                }
                break;

            case "WAIT_STOP":
                {   // 停止等待队列
                    AFWaitData wait = AFFacade.getWaitAgent();
                    // The running flag is cleared first, and then close is polled every 2 seconds
                    // until it reports true.
                    wait.setRunning(false);
                    while (!wait.close()) {
                        MainThread.sleep(2000);
                    }
                    jobData.remove(job);
                }
                break;

            case "WaitPause":
                {
                    AFWaitData wait = AFFacade.getWaitAgent();
                    // Pause sets the pause flag and closes the agent the same way as a stop, but
                    // it leaves the running flag alone.
                    wait.setPause(true);
                    while (!wait.close()) {
                        MainThread.sleep(2000);
                    }
                    jobData.remove(job);
                }
                break;

            case "WaitResume":
                {
                    AFWaitData wait = AFFacade.getWaitAgent();
                    wait.setPause(false);
                    // Only an agent that is still running is resumed. Otherwise just the pause
                    // flag is cleared and the record is removed.
                    if (wait.isRunning()) {
                        while (!wait.resume()) {
                            MainThread.sleep(2000);
                        }
                    }
                    jobData.remove(job);
                }
                break;

            case "JOB_FRIEND_PULL_AVATAR":
                {   // 下载用户头像
                    // The avatar, detail, data, full-pull and extended-pull cases hand the record
                    // on and do not remove it here.
                    AFFacade.get().registerMediator(new NewFriendAvatarUpdater(job));
                }
                break;

            case "JOB_FRIEND_PULL_DETAIL":
                {   // 下载用户信息
                    try {
                        // The params must be JSON with "uid" and "targetUID". A parse error or a
                        // missing key is logged, and the record stays in the store.
                        JSONObject args = new JSONObject(job.getParams());
                        String UID = args.getString("uid");
                        String targetUID = args.getString("targetUID");
                        FriendDetailUpdater.register(UID, targetUID, job);
                    }
                    catch (JSONException e) {
                        LogUtils.e(e.getMessage());
                    }
                }
                break;

            case "JOB_FRIEND_PULL_DATA":
                {   // 下载用户单条数据
                    // Turns the record's params back into a Msg for the profile updater.
                    Msg msg = jobData.msgFromJson(job.getParams());
                    AFFacade.get().registerMediator(new FriendProfileUpdater(msg, job));
                }
                break;

            case "FRIEND_PULL":
                {   // 下载全部用户信息
                    AFFacade.get().registerMediator(new AFFriendListSynchronizer(job));
                }
                break;

            case "JOB_FRIEND_PULL_EX":
                {   // sync好友列表
                    AFFriendListSynchronizerEx.register(job);
                }
                break;

            case "JOB_FRIEND_SEND_REMOVE":
                {
                    try {
                        LogUtils.d("JobHandler: JOB_FRIEND_SEND_REMOVE " + job.getParams());
                        // Needs "uid", "token" and "targetUID". The remove request is retried
                        // every 2 seconds until it returns true, and only then is the record
                        // removed. A JSON error leaves the record stored.
                        JSONObject args = new JSONObject(job.getParams());
                        String UID = args.getString("uid");
                        String token = args.getString("token");
                        String targetUID = args.getString("targetUID");

                        AFFriendData friendData = AFFacade.getFriendData();
                        while (!friendData.sendRemoveRequest(UID, token, targetUID)) {
                            MainThread.sleep(2000);
                        }
                        jobData.remove(job);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case "reportfri":
                {
                    try {
                        LogUtils.d("JobHandler: REPORT_FRIEND " + job.getParams());
                        // Needs "reason", "uid", "targetUID" and "avatar". The report is retried
                        // every 2 seconds until it returns true, and then the record is removed. A
                        // JSON error is printed and the record stays.
                        JSONObject args = new JSONObject(job.getParams());
                        String reason = args.getString("reason");
                        String UID = args.getString("uid");
                        String targetUID = args.getString("targetUID");
                        String avatar = args.getString("avatar");

                        AFFriendData friendData = AFFacade.getFriendData();
                        while (!friendData.report(UID, targetUID, avatar, reason)) {
                            MainThread.sleep(2000);
                        }
                        jobData.remove(job);
                        LogUtils.d("JobHandler: REPORT_FRIEND - OKAY");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case "LogInPullFromAccess": {
                AFAccountData accountData = AFFacade.getAccountData();
                String avatar = accountData.getAvatar();
                LogUtils.d("JobHandler: from access " + avatar);
                // With an empty avatar the job is handed to AccountFirstDownloader and left in the
                // store. The break leaves the switch, so the refresh below is skipped.
                if(avatar.isEmpty()) {
                    AccountFirstDownloader.register(job);
                    break;
                }
                // The small image sits under the avatar base: for example "base" becomes
                // "base/small.jpg". It is saved to the account's small.jpg path.
                avatar += "/small.jpg";
                File file = accountData.buildAvatarPath("small.jpg");
                // The download runs only when a path was built and the file is missing. It retries
                // every second until it succeeds, so an existing file skips straight to removal.
                if(file != null && !file.exists()) {
                    while (!AFCommonUtils.defaultDownload(avatar, file)) {
                        MainThread.sleep(1000);
                    }
                }
                jobData.remove(job);
                // The refresh goes through JobReceiver, which broadcasts it only in the app states
                // it allows.
                JobReceiver.sendNotification(AFFacade.getContext(), "Setting_Ui_Refresh");
            }
            break;
            case "LogInPullFromFacebook": {
                // Facebook and extended login pulls are handed off entirely, and the record is
                // left in the store.
                AccountFirstDownloader.register(job);
            }
            break;
            case "LogInPullFromAccessEx": {
                AccountLargeDownloader.register(job);
            }
            break;


            default:
                break;
        }

        return 0;
    }

    // ============ variable
    private ExecutorService _executor = Executors.newFixedThreadPool(20);
}
