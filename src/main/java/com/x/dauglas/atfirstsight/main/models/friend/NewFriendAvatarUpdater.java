/*
 * Downloads the small avatar image for one friend named in a job and builds its thumbnail. The
 * job's params are a JSON object whose "uid" and "targetUID" fields pick the stored friend.
 * Registration runs the work at once on the registering thread, and the download is retried every
 * 1.5 s until it succeeds.
 */
package com.x.dauglas.atfirstsight.main.models.friend;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityJob;
import com.x.dauglas.atfirstsight.main.models.job.AFJobData;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class NewFriendAvatarUpdater extends Mediator implements Runnable {
    public final static String NAME = "NewFriendAvatarUpdater";
    private AFEntityJob _job;

    public NewFriendAvatarUpdater(AFEntityJob job) {
        super(NAME, null);
        _job=job;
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
        run();
    }

    @Override
    public void onRemove() {
        super.onRemove();
        LogUtils.w(NAME + ": " + "remove");
    }

    @Override
    public void run() {
        AFJobData jobData = AFFacade.getJobData();
        try {
            // getString throws JSONException when a key is missing, as does the constructor when
            // the params aren't valid JSON; the catch only logs it.
            JSONObject params = new JSONObject(_job.getParams());
            String UID = params.getString("uid");
            String targetUID = params.getString("targetUID");
            AFFriendData friendData = AFFacade.getFriendData();
            AFEntityFriend friend = friendData.getUser(UID, targetUID);
            // A friend not stored for this UID pair leaves nothing to download.
            if (friend == null) {
                LogUtils.e(NAME + String.format(": no friend %s for %s", targetUID, UID));
                return;
            }
            String avatar = friend.getAvatar();
            if (avatar.isEmpty()) {
                LogUtils.d(NAME + String.format(": %s avatar is %s", friend.getNickname(), avatar));
                return;
            } else {
                // The local path comes from the friend's UID and the avatar value with "small.jpg"
                // appended; the download URL is built from the same value below.
                String filePath = AFFriendData.buildAvatarPath(friend.getFriendUID(), friend.getAvatar() + "small.jpg");
                File file = new File(filePath);
                avatar += "/small.jpg";
                while(!AFCommonUtils.defaultDownload(avatar, file)) {
                    MainThread.sleep(1500L);
                }
                // Only the thumbnail is built; the friend record itself is not updated here.
                AFFriendData.createThumbnail(friend, file);
            }
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        } finally {
            // Runs on every path, including the early returns and a JSON error, so the job and
            // mediator are always removed once run ends.
            jobData.remove(_job);
            AFFacade.get().removeMediator(NAME);
        }
    }
}
