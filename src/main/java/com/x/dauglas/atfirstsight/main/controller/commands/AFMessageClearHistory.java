/*
 * Deletes the stored chat history between the account and one friend, then asks the UI to refresh
 * the chat display. The friend comes from the note body, or from the selected friend when the body
 * is null.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

/**
 * Send clean message to deleteMessages from SQL.
 */
public class AFMessageClearHistory extends SimpleCommand {
    @Override
    public void execute(INotification note) {
        MessageData msgProxy = AFFacade.getMessageData();
        AFAccountData accountProxy = AFFacade.getAccountData();
        AFFriendData proxyFriend = AFFacade.getFriendData();

        String friendUID = (String) note.getBody();
        if (friendUID == null) {
            AFEntityFriend entity = proxyFriend.getSelectedFriendEntity();
            friendUID = entity != null ? entity.getFriendUID() : null;
        }

        // When no friend was found, the %s prints "null".
        LogUtils.d(String.format("clear %s history", friendUID));

        // With neither a body nor a selected friend nothing is deleted, but the display refresh
        // below is still sent.
        if (friendUID != null) {
            msgProxy.deleteMessages(accountProxy.getUID(), friendUID);
        }

        // refresh chat display.
        AFFacade.get().sendUINotification("msg_dplay");
    }
}
