package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

/**
 * This command designs to delete friend info, include sql and ui.
 * 1. delete currently enter room
 * 2. delete message, and friend in memory
 */
public class AFFriendRecvDeleteCmd extends SimpleCommand {
    /**
     * Removes a friend who deleted us. If that friend is open, the UI is told first and a delete
     * notice is shown for 1 s. Only then are messages and friend data removed and the list
     * reloaded.
     */
    @Override
    public void execute(INotification note) {
        // The body is the friend's UID. It is dereferenced whenever a friend is selected, so it
        // must not be null.
        String recvFriendUID = (String) note.getBody();
        AFFriendData friendProxy = AFFacade.getFriendData();
        AFEntityFriend selectEntity = friendProxy.getSelectedFriendEntity();
        MessageData msgProxy = AFFacade.getMessageData();
        AFAccountData accountProxy = AFFacade.getAccountData();

        // in case the deleting friend is the selected one.
        if (selectEntity != null && recvFriendUID.equals(selectEntity.getFriendUID())) {
            // send ui notification to host.
            AFFacade.get().sendUINotification("FRIEND_RECV_DELETE_UI_OKAY");
            // The delete notice is added only while the chat window's mediator is registered.
            if (AFFacade.get().hasMediator("AFViewChat")) {
                // add 'del-msg' to chat window
                String friendNickname = selectEntity.getNickname();
                // The nickname is read here, before removeFriend below can drop the entity. The
                // notice lives in memory only and is not stored.
                AFEntityMessageHistory entity = msgProxy.createDeleteEntity(friendNickname, recvFriendUID);
                msgProxy.addEntityToMemory(entity);

                // to send msg_display to refresh chat window
                AFFacade.get().sendUINotification("msg_dplayadd");
            }

            // wait to display the system message
            MainThread.sleep(1000l);
        }

        // delete friend message
        msgProxy.deleteMessages(accountProxy.getUID(), recvFriendUID);
        // do remove friend data
        friendProxy.removeFriend(recvFriendUID);
        // reload friend list
        AFFacade.get().sendNotification("FRIEND_LOAD");
    }
}
