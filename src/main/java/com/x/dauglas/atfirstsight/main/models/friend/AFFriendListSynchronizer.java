/*
 * Brings the local friend list in line with the server for the current account. Registering it
 * runs the whole sync at once on the registering thread. First, each stored friend is refreshed
 * with profile data and intimacy stats. Then the server friend list is fetched page by page, and
 * friends not yet stored are saved. Avatar files are not downloaded here; only their paths are
 * built and the stored friend's avatar-changed flag is set. At the end, the job is dropped from
 * the job data, "JOB_FRIEND_PULL_EX" is sent and the mediator removes itself.
 */
package com.x.dauglas.atfirstsight.main.models.friend;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityJob;
import com.x.dauglas.atfirstsight.main.models.job.AFJobData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFFetchFriendsRequest;
import com.x.dauglas.atfirstsight.network.requests.AFGetIntimacyRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFFriendListSynchronizer extends Mediator implements Runnable {
    public final static String NAME = "FriendListSynchronizer";
    /**
     * Upper bound of the page loop. It starts at 10 in onRegister and is replaced by the server's
     * "pages" value after every successful fetch.
     */
    private int _pageCount;
    /**
     * Result of the latest friend-list fetch. The listener sets it, and it is read back right
     * after the request's run() returns, so this relies on the listener being called inside run().
     */
    private boolean _sendOkay;
    /**
     * Friends on the page fetched last; only valid after a successful fetch.
     */
    private List<UserInfo> _friends;
    /**
     * Job that started this sync; it is removed from the job data when run finishes, unless it is
     * null.
     */
    private AFEntityJob _job;

    /**
     * Reports whether the most recent page fetch succeeded.
     */
    public boolean isOkay() {
        return _sendOkay;
    }

    public AFFriendListSynchronizer(AFEntityJob job) {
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
        // Lets the loop in run enter before the first reply gives the real page count.
        _pageCount = 10;
        LogUtils.d(NAME + ": " + "register");
        // The sync runs on the calling thread, inside registration; run ends by removing this
        // mediator.
        run();
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": " + "remove");
    }

    @Override
    public void run() {
        // Stored friends are refreshed first, so the page loop below only has to add friends that
        // are missing locally.
        handleExistFriends();
        // The bound is reread on each pass: if page 0 reports "pages" = 3, the loop fetches pages
        // 0, 1 and 2 and stops, even though _pageCount started at 10.
        for (int ix = 0; ix < _pageCount; ++ix) {
            /*
             * 拉取好友列表失败
             */
            if (!fetchFriendList(ix)) {
                LogUtils.d(NAME + ": " + "network not connect.");
                break;
            }
            /*
             * 好友列表为空
             */
            if (_friends.isEmpty()) {
                LogUtils.d(NAME + ": " + "friend is empty.");
                break;
            }

            /*
             * 更新好友信息
             */
            if (!handleCurrentFriends())
                break;
        }
        // This cleanup runs however the loop ended: on a network failure, on an empty page or
        // after the last page.
        if (_job != null) {
            AFJobData jobData = AFFacade.getJobData();
            jobData.remove(_job);
        }
        AFFacade.get().sendNotification("JOB_FRIEND_PULL_EX");
        AFFacade.get().removeMediator(NAME);
    }

    /**
     * Refreshes every locally stored friend. It fetches the friend's current profile and stats,
     * decides whether the avatar must be downloaded again and writes the result back through
     * updateFriend. Friends whose profile fetch returns null are left untouched.
     */
    private void handleExistFriends() {
        AFAccountData accountData = AFFacade.getAccountData();
        AFFriendData friendData = AFFacade.getFriendData();
        friendData.loadFriends();
        List<AFEntityFriend> allFriends = friendData.getFriends();
        for (AFEntityFriend friend : allFriends) {
            LogUtils.d(NAME + ": " + "handle exist friend "
                    + friend.getNickname());
            UserInfo friendInfo = friendData.fetchFriendData(
                    accountData.getUID(), accountData.getToken(),
                    friend.getFriendUID());

            if (friendInfo != null) {
                LogUtils.d(NAME + ": " + "fetch friend Data = "
                        + friendInfo);
                HashMap<String, Object> friendStat = fetchFriendStat(friendInfo);
                // An empty map means the intimacy request failed. A successful reply with no
                // fields is treated the same way: it is retried once, then the friend is skipped.
                if (friendStat.isEmpty()) {
                    MainThread.sleep(10000L);
                    friendStat = fetchFriendStat(friendInfo);
                }
                if (friendStat.isEmpty())
                    continue;
                // The avatar value is used as a prefix: "small.jpg" and "thumbnail.jpg" are
                // appended to it to name the files under the friend's avatar path.
                if (!friendInfo.getAvatar().isEmpty()) {
                    LogUtils.d(NAME + ": " + "friend has avatar");
                    String avatar = AFFriendData.buildAvatarPath(
                            friend.getFriendUID(), friendInfo.getAvatar() + "small.jpg");
                    String thumb = AFFriendData.buildAvatarPath(
                            friend.getFriendUID(), friendInfo.getAvatar() + "thumbnail.jpg");
                    File original = new File(avatar);

                    // The avatar counts as unchanged only if the server value matches the stored
                    // one and the small file is already on disk. A missing file forces a new
                    // download even when the value matches.
                    if (friendInfo.getAvatar().equals(friend.getAvatar()) && original.exists())
                        friend.setAvatarChanged(false);
                    else
                        friend.setAvatarChanged(true);

                    // Clearing the large file path makes FriendDetailUpdater download the large
                    // image again, since it fetches only when that path is empty.
                    if (friend.isAvatarChanged())
                        friend.setLargeFile("");
                    friendData.updateFriend(friend, friendInfo, friendStat, avatar, thumb);
                } else {
                    LogUtils.w(NAME + ": " + "friend not avatar");
                    // With no avatar there is nothing to download, so the flag is cleared and null
                    // paths are stored.
                    friend.setAvatarChanged(false);
                    friend.setLargeFile("");
                    friendData.updateFriend(friend, friendInfo, friendStat, null, null);
                }
            }
        }
        LogUtils.w(NAME + ": " + "done - handleExistFriends()");
    }

    /**
     * Saves the friends on the current page that are not yet stored for this account, each with
     * its intimacy stats. The stat fetch is retried once after a 1 s pause, and the friend is
     * skipped if it still fails. It returns true in every case, so only the checks in run end the
     * page loop.
     */
    private boolean handleCurrentFriends() {
        AFAccountData accountData = AFFacade.getAccountData();
        AFFriendData friendData = AFFacade.getFriendData();
        for (UserInfo userInfo : _friends) {
            if (!friendData.checkFriendExist(accountData.getUID(),
                    userInfo.getUid())) {
                HashMap<String, Object> ret = fetchFriendStat(userInfo);
                if (ret.isEmpty()) {
                    MainThread.sleep(1000L);
                    ret = fetchFriendStat(userInfo);
                }
                if (ret.isEmpty())
                    continue;
                LogUtils.d(NAME + ": " + "friend = " + userInfo.toString());
                if (!userInfo.getAvatar().isEmpty()) {
                    String smallFile = AFFriendData.buildAvatarPath(
                            userInfo.getUid(), userInfo.getAvatar() + "small.jpg");
                    String thumbnailFile = AFFriendData.buildAvatarPath(
                            userInfo.getUid(), userInfo.getAvatar() + "thumbnail.jpg");
                    LogUtils.d(NAME + ": " + "friend avatar = " + smallFile);
                    friendData.saveFriend(userInfo, ret, smallFile, thumbnailFile);
                } else {
                    friendData.saveFriend(userInfo, ret, null, null);
                    LogUtils.d(NAME + ": " + "friend not have avatar.");
                }
            } else {
                // Friends already stored were refreshed by handleExistFriends, so they are skipped
                // here.
                LogUtils.w(userInfo.getNickname() + " " + "up-to-date");
            }
        }
        return true;
    }

    /**
     * Fetches the intimacy stats between the current account and the given user. The returned map
     * holds the reply's fields on success and is empty on failure, so callers test isEmpty(). The
     * listener fills it, and it is returned as soon as the request's run() returns.
     */
    public static HashMap<String, Object> fetchFriendStat(UserInfo userInfo) {
        LogUtils.d(String.format(NAME + ": " + "fetch stat for %s(%s) .",
                userInfo.getNickname(), userInfo.getUid()));
        final HashMap<String, Object> ret = new HashMap<String, Object>();
        final AFAccountData accountData = AFFacade.getAccountData();
        AFGetIntimacyRequest request = new AFGetIntimacyRequest(
                accountData.getUID(), accountData.getToken(),
                userInfo.getUid(), new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> results) {
                ret.putAll(results);
                LogUtils.i(NAME + ": " + "fetch stat - Okay.");
            }

            @Override
            public void onFailure(ReturnCode code) {
                ret.clear();
                LogUtils.e(NAME + ": " + "fetch stat - FAILED.");
            }
        });
        request.run();
        return ret;
    }

    /**
     * Fetches one page of the friend list and stores its "list" and "pages" values in _friends and
     * _pageCount. Returns the success flag set by the listener; on failure, _friends and
     * _pageCount keep their previous values.
     */
    private boolean fetchFriendList(int pageIndex) {
        LogUtils.d(String.format(NAME + ": " + "fetch friends [%d, %d]",
                pageIndex, _pageCount));
        AFAccountData accountData = AFFacade.getAccountData();
        AFFetchFriendsRequest request = new AFFetchFriendsRequest(
                accountData.getUID(), accountData.getToken(), pageIndex,
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> results) {
                        LogUtils.i(NAME + ": " + "fetch friend Okay.");
                        _friends = (List<UserInfo>) results.get("list");
                        _pageCount = (Integer) results.get("pages");
                        _sendOkay = true;
                    }

                    @Override
                    public void onFailure(ReturnCode code) {
                        LogUtils.e(NAME + ": " + "fetch friend err. code = "
                                + code);
                        _sendOkay = false;
                    }
                });
        request.run();
        return _sendOkay;
    }
}
