/*
 * Adds a friend found by auto-match when a message arrives from that user, using a mediator named
 * after the sender's uid. On a new thread it fetches the sender's user info with the account's uid
 * and token. It then adds the user with local small and thumbnail avatar paths, and sends
 * notifications to start the avatar pull job and the friend-became step. Finally it reloads the
 * friend list, shows a toast with the friend's nickname and school, and unregisters itself under
 * the same uid.
 */
package com.x.dauglas.atfirstsight.main.models.event;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.atfirstsight.views.common.AFToast;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class EventAutoMatchFriendUpdater extends Mediator implements Runnable {

    private Msg _message = null;

    public EventAutoMatchFriendUpdater(Msg message) {
        // The mediator name is the sender's uid, so register and removeMediator must use that same
        // value as the key.
        super(message.getFrom_uid(), null);
        _message = message;
    }

    public static void register(Msg message) {
        AFFacade.get().registerMediator(new EventAutoMatchFriendUpdater(message));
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
        LogUtils.d("AutoMatchFriendUpdater: register");

        // The network fetch and data updates happen off the calling thread.
        new Thread(this).start();
    }

    @Override
    public void onRemove() {
        LogUtils.d("AutoMatchFriendUpdater: remove");
    }

    @Override
    public void run() {
        AFFriendData friendData = AFFacade.getFriendData();
        AFAccountData accountData = AFFacade.getAccountData();

        String UID = accountData.getUID();
        String token = accountData.getToken();
        String targetUID = _message.getFrom_uid();

        // Uses the logged-in account's uid and token to look up the sender's profile.
        UserInfo friendInfo = friendData.fetchFriendData(UID, token, targetUID);
        LogUtils.d("AutoMatchFriendUpdater: auto matched " + friendInfo);

        // The file name suffix is appended directly to the avatar string with no separator before
        // being passed to buildAvatarPath.
        String avatarPath = AFFriendData.buildAvatarPath(targetUID, friendInfo.getAvatar() + "small.jpg");
        String thumbPath = AFFriendData.buildAvatarPath(targetUID, friendInfo.getAvatar() + "thumbnail.jpg");
        friendData.addUser(friendInfo, avatarPath, thumbPath);

        // start job pull image
        AFFacade.get().sendNotification("JOB_FRIEND_PULL_AVATAR", friendInfo, "waitForFinish");

        // start job notify -- FRIEND_BECAME
        AFFacade.get().sendNotification("FRIEND_BECAME", friendInfo.getUid());

        friendData.loadFriends();
        // The toast is shown from this worker thread after the friend list is reloaded.
        AFToast.showAutoMatched(AFFacade.getContext(), friendInfo.getNickname(), friendInfo.getSchool());

        // Unregisters under the sender uid used as the name in the constructor.
        AFFacade.get().removeMediator(_message.getFrom_uid());
    }
}
