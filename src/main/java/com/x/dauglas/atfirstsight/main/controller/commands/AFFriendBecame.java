/*
 * Turns the user id in the note body into a stored friend. It gets the friend entity, fetches
 * statistics and fresh server info, updates the entity, then saves it as a friend. Only when that
 * save succeeds does it set the pop-rate flag, raise the match stat, reload the in-memory friend
 * list and send FRIEND_UI_ADDED with the friend's uid.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.thrift.UserInfo;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFFriendBecame extends SimpleCommand {
    @Override
    public void execute(INotification note) {
        LogUtils.d("FriendBecame: start.");
        String friendUID = (String) note.getBody();
        AFFriendData friendProxy = AFFacade.getFriendData();
        AFAccountData accountProxy = AFFacade.getAccountData();

        // to save friend object
        AFEntityFriend user = friendProxy.getUser(accountProxy.getUID(), friendUID);

        // to fetch statistics first
        HashMap<String, Object> statMap = AFBranch.get().friend_fetchStatistics(user.getFriendUID());
        // A failed statistics fetch is only logged, and the null map is still passed to
        // updateFriend below.
        if (statMap == null) LogUtils.w("FriendBecame: fetch statistics failed.");

        // to fetch new friend info
        UserInfo info = friendProxy.fetchFriendData(
                accountProxy.getUID(), accountProxy.getToken(), friendUID);
        // The create time comes from the server's become-friends time, while the latest contact
        // time is stamped with the local clock.
        user.setCreateTime(info.getBecome_friends_time());
        user.setLatestContactTime(System.currentTimeMillis());

        // to update basic info first.
        friendProxy.updateFriend(user, statMap);

        if (!friendProxy.becameFriend(user)) {
            LogUtils.e("FriendBecame: save sql fail");
        } else {
            accountProxy.setPopRate(true);

            AFFacade.get().sendNotification("stat_match");

            // to reload friend data
            friendProxy.loadFriends();

            // ui notification
            AFFacade.get().sendUINotification("FRIEND_UI_ADDED", friendUID);
            LogUtils.i("FriendBecame: OKAY");
        }
    }
}
