/*
 * Refreshes one friend's detail data: its intimacy stats and, when no large avatar image is stored
 * yet, the large image itself. Each instance works on a background thread it starts at
 * registration. It is keyed by the pair of user IDs, so requests for different friends can run
 * side by side. Both the stat fetch and the download are retried every second with no limit, so
 * the thread only gets past them once they succeed. When done, it saves the stats and large-file
 * path, removes its job and mediator and broadcasts "FriendDetailChanged".
 */
package com.x.dauglas.atfirstsight.main.models.friend;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityJob;
import com.x.dauglas.atfirstsight.main.models.job.AFJobData;
import com.x.dauglas.atfirstsight.main.models.job.JobReceiver;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFGetIntimacyRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;
import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class FriendDetailUpdater extends Mediator implements Runnable {
    public static final String NAME = "FriendDetailUpdater";
    private AFEntityJob _job;
    /**
     * Account user ID sent with the stat request; the token comes from the current account.
     */
    String _UID;
    /**
     * ID of the friend whose details are refreshed.
     */
    String _targetUID;

    public static void register(String UID, String targetUID, AFEntityJob job) {
        AFFacade.get().registerMediator(new FriendDetailUpdater(UID, targetUID, job));
    }

    public FriendDetailUpdater(String UID, String targetUID, AFEntityJob job) {
        // The mediator name is the two IDs joined; for example, "a" and "b" give "ab". run removes
        // the mediator by this same key.
        super(UID + targetUID, null);
        _job = job;
        _UID = UID;
        _targetUID = targetUID;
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
        LogUtils.d(NAME + ": " + "register");
        // The work runs off the registering thread because its retry loops can block for a long
        // time.
        new Thread(this).start();
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": " + "remove");
    }

    @Override
    public void run() {
        AFJobData jobData = AFFacade.getJobData();
        AFFriendData friendData = AFFacade.getFriendData();
        AFEntityFriend friend = friendData.getUser(_UID, _targetUID);
        // With no stored friend or no avatar there is nothing to fetch, so the job and mediator
        // are dropped at once without a notification.
        if (friend == null) {
            jobData.remove(_job);
            AFFacade.get().removeMediator(_UID + _targetUID);
        } else if (friend.getAvatar().isEmpty()) {
            LogUtils.w(String.format(NAME + ": " + "%s not have avatar.", friend.getNickname()));
            jobData.remove(_job);
            AFFacade.get().removeMediator(_UID + _targetUID);
        } else {
            HashMap<String, Object> friendStat = fetchStat();
            // An empty map means a failure other than NotFound; it is retried every 1 s until the
            // server answers.
            while (friendStat.isEmpty()) {
                LogUtils.e(NAME + ": " + "fetch friend stat - FAILED.");
                MainThread.sleep(1000L);
                friendStat = fetchStat();
            }
            // A NotFound reply ends the loop through the "error" marker. Clearing the marker here
            // makes updateFriend receive an empty stat map.
            if (friendStat.containsKey("error"))
                friendStat.clear();
            String filePath = friend.getLargeFile();
            LogUtils.d(String.format(NAME + ": " + "check %s" , filePath));
            // An empty path means no large image is stored, for example after
            // AFFriendListSynchronizer cleared it on an avatar change.
            if (filePath.isEmpty()) {
                String avatarUrl = friend.getAvatar() + "/large.jpg";
                String avatarPath = AFFriendData.buildAvatarPath(friend.getFriendUID(), friend.getAvatar() + "large.jpg");
                File avatarFile = new File(avatarPath);
                while (!AFCommonUtils.defaultDownload(avatarUrl, avatarFile)) {
                    MainThread.sleep(1000L);
                }
                // The path is stored only after the download loop has succeeded.
                friend.setLargeFile(avatarPath);
            } else {
                LogUtils.w(String.format("%s large avatar is up-to-date.", friend.getNickname()));
            }
            friendData.updateFriend(friend, friendStat);
            jobData.remove(_job);
            AFFacade.get().removeMediator(_UID + _targetUID);
            JobReceiver.sendNotification(AFFacade.getContext(), "FriendDetailChanged");
        }
    }

    /**
     * Fetches intimacy stats for the two IDs. Success fills the map with the reply, and NotFound
     * leaves only an "error" entry. Any other failure leaves the map empty, which run treats as a
     * reason to retry.
     */
    private HashMap<String, Object> fetchStat() {
        LogUtils.d(NAME + ": " + "fetch friend stat.");
        final HashMap<String, Object> ret = new HashMap<String, Object>();
        AFAccountData accountData = AFFacade.getAccountData();
        AFGetIntimacyRequest request = new AFGetIntimacyRequest(_UID, accountData.getToken(), _targetUID, new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> results) {
                ret.putAll(results);
                LogUtils.i(NAME + ": " + "fetch friend stat - OKAY.");
            }

            @Override
            public void onFailure(ReturnCode code) {
                // a missing friend ends the retry loop with an "error" marker instead of an empty map
                if (ReturnCode.NotFound.equals(code))
                    ret.put("error", code);
                else
                    ret.clear();
            }
        });
        request.run();
        return ret;
    }
}
