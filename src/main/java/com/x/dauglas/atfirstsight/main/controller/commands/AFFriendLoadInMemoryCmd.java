/*
 * Reloads the friend list into memory and then tells the UI it is ready, sending the UI
 * notification only after loadFriends has returned.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFFriendLoadInMemoryCmd extends SimpleCommand {
    @Override
    public void execute(INotification note) {
        AFFriendData proxyFriend = AFFacade.getFriendData();
        proxyFriend.loadFriends();
        AFFacade.get().sendUINotification("FRIEND_LOAD_UI_OKAY");
    }
}
