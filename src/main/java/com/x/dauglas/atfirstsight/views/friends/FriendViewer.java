/*
 * Bridges PureMVC notifications to FriendFragment: it declares five notification names and turns
 * each into a call on the fragment it was built with. Three of them rebuild the list from the
 * friends held by AFFriendData. One only redraws the current adapter, and one re-enables the list.
 */
package com.x.dauglas.atfirstsight.views.friends;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;

import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class FriendViewer extends Mediator {
    // -------------------------------------------------------------------------------------------------------
    // member variables
    // -------------------------------------------------------------------------------------------------------
    public static final String NAME = "FriendViewer";
    private FriendFragment _fragment;

    // -------------------------------------------------------------------------------------------------------
    // constructor
    // -------------------------------------------------------------------------------------------------------
    public FriendViewer(FriendFragment friend) {super(NAME, null); _fragment = friend;}

    // -------------------------------------------------------------------------------------------------------
    // mediator lifecycle
    // -------------------------------------------------------------------------------------------------------
    @Override public String[] listNotificationInterests() {return new String[]{"FRIEND_LOAD_UI_OKAY", "msg_dplay", "msg_dplayadd", "FRIEND_UI_ADDED", "FriendListUiReset"};}
    @Override public void handleNotification(final INotification notification) {
        // Fetched for every notification, though only the rebuild cases read it.
        final AFFriendData proxyFriend = AFFacade.getFriendData();
        switch (notification.getName()) {
            // Redraw only: the friend list and the adapter instance stay the same.
            case "msg_dplayadd":
            {_fragment.notifyNotificationChanged();}
            break;
            // These three fall through to the same branch, which reads the current friend list and
            // passes it on; notifyDataChanged ignores a null list.
            case "FRIEND_UI_ADDED":
            case "FRIEND_LOAD_UI_OKAY":
            case "msg_dplay":
            {List<AFEntityFriend> friends = proxyFriend.getFriends(); _fragment.notifyDataChanged(friends);}
            break;
            case "FriendListUiReset":
            {_fragment.notifyReset();}
            break;
        }
    }
    @Override public void onRegister() {LogUtils.d(NAME + ": register");}
    /**
     * Triggered by FriendFragment.onDestroy through removeMediator(NAME).
     */
    @Override public void onRemove() {LogUtils.w(NAME + ": remove");}
}
