/*
 * Refreshes a friend's stored profile after a message about a profile change arrives from that
 * friend. Registering it starts a background thread that fetches the friend's profile until an
 * attempt settles. The friend is updated, removed locally when the server reports NotFound, or
 * skipped when it is not stored. A changed avatar is downloaded and turned into a thumbnail before
 * the new paths are saved. Then the job is removed, the original message is passed to
 * AFNotificationReceiver.handleFriendProfileChanged with the account's app state, and the mediator
 * removes itself by the sender's UID.
 */
package com.x.dauglas.atfirstsight.main.models.friend;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityJob;
import com.x.dauglas.atfirstsight.main.models.job.AFJobData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFGetFriendRequest;
import com.x.dauglas.atfirstsight.services.notification.AFNotificationReceiver;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;
import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class FriendProfileUpdater extends Mediator implements Runnable {
    public final static String NAME = "FriendProfileUpdater";
    /**
     * Set by the request listener; run keeps looping until it is true.
     */
    private boolean _okay;
    /**
     * Message that triggered the update, handed on to the notification receiver when run finishes.
     */
    private Msg _message;
    private String _friendUID;
    private AFEntityJob _job;

    public FriendProfileUpdater(Msg msg, AFEntityJob job) {
        // The mediator is named after the sender's UID, the same key run removes at the end.
        super(msg.from_uid, null);
        _friendUID = msg.from_uid;
        _job = job;
        _message = msg;
        _okay = false;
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
        // Work runs on its own thread because the loop in run can retry without limit.
        new Thread(this).start();
        LogUtils.d(String.format(NAME + ": %s register.", _friendUID));
    }

    @Override
    public void onRemove() {
        LogUtils.d(String.format(NAME + ": %s remove.", _friendUID));
    }

    @Override
    public void run() {
        // Each pass sends one profile request and then sleeps 1 s, so a failure other than
        // NotFound is retried about once a second with no limit. The flag is read right after the
        // request's run() returns, so this relies on the listener being called within run().
        while (!_okay) {
            AFAccountData accountData = AFFacade.getAccountData();
            AFGetFriendRequest request = new AFGetFriendRequest(accountData.getUID(), accountData.getToken(), _friendUID, new AFAbstractRequest.OnResultListener() {
                @Override
                public void onSuccess(HashMap<String, Object> results) {
                    UserInfo userInfo = (UserInfo) results.get("USER_INFO");
                    AFFriendData friendData = AFFacade.getFriendData();
                    AFEntityFriend entity = friendData.getFriend(_friendUID);
                    // A friend not stored locally needs no update, so the loop simply ends.
                    if (entity == null)
                        _okay = true;
                    else {
                        // With no avatar, or the same avatar as stored, only the profile fields
                        // are updated and the avatar paths are passed as null.
                        if (userInfo.avatar.isEmpty()) {
                            _okay = true;
                            friendData.updateFriend(entity, userInfo, null, null, null);
                        } else if (entity.getAvatar().equals(userInfo.avatar)) {
                            _okay = true;
                            friendData.updateFriend(entity, userInfo, null, null, null);
                        } else {
                            String avatarPath = AFFriendData.buildAvatarPath(entity.getFriendUID(), userInfo.avatar + "small.jpg");
                            String thumbnailPath = AFFriendData.buildAvatarPath(entity.getFriendUID(), userInfo.avatar + "thumbnail.jpg");
                            File avatar = new File(avatarPath);

                            String avatarUrl = userInfo.avatar + "/small.jpg";

                            // Retries every 2 s until the small avatar is saved. The thumbnail is
                            // built from it at the new path before the paths are stored.
                            while(!AFCommonUtils.defaultDownload(avatarUrl, avatar)) {
                                MainThread.sleep(2000L);
                            }

                            entity.setThumbFile(thumbnailPath);
                            AFFriendData.createThumbnail(entity, avatar);
                            friendData.updateFriend(entity, userInfo, null, avatarPath, thumbnailPath);
                            LogUtils.i(String.format(NAME + ": %s Okay.", _friendUID));
                            _okay = true;
                        }
                    }
                }

                @Override
                public void onFailure(ReturnCode code) {
                    // Any failure first clears the flag so that the loop repeats.
                    _okay = false;
                    LogUtils.e(String.format(NAME + ": %s %s.", _friendUID, code));
                    // NotFound means the server no longer has this friend, so the local record is
                    // deleted and the loop ends instead of retrying.
                    if (ReturnCode.NotFound.equals(code)) {
                        AFFriendData friendData = AFFacade.getFriendData();
                        friendData.removeFriend(_friendUID);
                        _okay = true;
                    }
                }
            });
            request.run();
            MainThread.sleep(1000L);
        }
        AFJobData jobData = AFFacade.getJobData();
        jobData.remove(_job);
        AFAccountData accountData = AFFacade.getAccountData();
        AFNotificationReceiver.handleFriendProfileChanged(AFFacade.getContext(), _message, accountData.getAppState());
        AFFacade.get().removeMediator(_friendUID);
    }
}
