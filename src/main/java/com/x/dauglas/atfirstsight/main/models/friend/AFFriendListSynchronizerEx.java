/*
 * Downloads small avatar images for stored friends whose avatar-changed flag is set, such as those
 * flagged by AFFriendListSynchronizer, and builds each friend's thumbnail. Registering it through
 * register runs the work at once on the registering thread. Afterwards the job is removed and the
 * mediator unregisters itself by NAME.
 */
package com.x.dauglas.atfirstsight.main.models.friend;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityJob;
import com.x.dauglas.atfirstsight.main.models.job.AFJobData;
import com.x.dauglas.atfirstsight.main.models.job.JobReceiver;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;
import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFFriendListSynchronizerEx extends Mediator implements Runnable {
    public static final String NAME = "AFFriendListSynchronizerEx";
    private AFEntityJob _job;

    /**
     * Unregisters the instance stored under NAME; run calls this when its work is done.
     */
    public static void remove() {
        AFFacade.get().removeMediator(NAME);
    }

    public static void register(AFEntityJob job) {
        AFFacade.get().registerMediator(new AFFriendListSynchronizerEx(job));
    }

    public AFFriendListSynchronizerEx(AFEntityJob job) {
        super(NAME, null);
        _job = job;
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
        LogUtils.d(NAME + ": " + "remove");
    }

    @Override
    public void run() {
        AFJobData jobData = AFFacade.getJobData();
        startDownloadAvatar();
        // The job is removed only after every friend has been handled, whether or not its download
        // succeeded.
        jobData.remove(_job);
        remove();
    }

    /**
     * Walks all stored friends. For each flagged friend it downloads the image at the avatar value
     * plus "/small.jpg" into the friend's stored avatar file. On success it clears the flag,
     * builds the thumbnail, saves the friend and broadcasts "FRIEND_LOAD_UI_OKAY", once per
     * downloaded friend.
     */
    private void startDownloadAvatar() {
        AFFriendData friendData = AFFacade.getFriendData();
        friendData.loadFriends();
        List<AFEntityFriend> allFriends = friendData.getFriends();
        for (AFEntityFriend friend : allFriends) {
            String avatarUrl = friend.getAvatar() + "/small.jpg";
            String filePath = friend.getAvatarFile();
            File file = new File(filePath);
            if (friend.isAvatarChanged()) {
                LogUtils.d(String.format(NAME + ": " + "download %s to %s for %s", avatarUrl, filePath, friend.getNickname()));
                // On failure the flag stays set, so a later run tries this friend again.
                if (!AFCommonUtils.defaultDownload(avatarUrl, file)) {
                    LogUtils.w(String.format(NAME + ": " + "download failed for %s", friend.getNickname()));
                    continue;
                }
                friend.setAvatarChanged(false);
                AFFriendData.createThumbnail(friend, file);
                friendData.update(friend);
                JobReceiver.sendNotification(AFFacade.getContext(), "FRIEND_LOAD_UI_OKAY");
            } else {
                LogUtils.w(String.format(NAME + ": " + "%s avatar is up-to-date", friend.getNickname()));
                // Unchanged avatars still get their thumbnail rebuilt from the existing file.
                AFFriendData.createThumbnail(friend, file);
            }
        }
    }
}
