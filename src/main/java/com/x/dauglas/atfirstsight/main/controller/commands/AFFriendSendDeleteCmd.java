/*
 * Removes a friend the user chose to delete, identified by the uid in the note body. The history
 * clear is requested first, then the friend is removed, and after a two-second pause the UI is
 * told and a job notification passes the uid on.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFFriendSendDeleteCmd extends SimpleCommand {
    @Override
    public void execute(INotification note) {
        AFFriendData friendProxy = AFFacade.getFriendData();

        // to delete message first
        String friendUID = (String) note.getBody();
        // PureMVC's sendNotification runs the registered commands before it returns, so the
        // history clear finishes before removeFriend.
        AFFacade.get().sendNotification("msg_clear_history", friendUID);

        // actually remove friend from sql
        friendProxy.removeFriend(friendUID);

        // wait a moment before finishing
        MainThread.sleep(2000l);

        // ui finish.
        AFFacade.get().sendUINotification("FRIEND_SEND_DELETE_UI_OKAY");

        // job notification
        AFFacade.get().sendNotification("JOB_FRIEND_SEND_REMOVE", friendUID);
    }
}
