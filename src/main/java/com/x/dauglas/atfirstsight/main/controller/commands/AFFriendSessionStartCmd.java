/*
 * Switches the app into the friend-session state and starts the session room. This happens every
 * time the note carries no message, and otherwise only when the message matches the room.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFFriendSessionHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.thrift.Msg;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFFriendSessionStartCmd extends SimpleCommand {
    @Override
    public void execute(INotification note) {
        AFSessionRoom room = AFFacade.getSessionRoom();
        Msg msg = (Msg) note.getBody();

        // msg may be null; otherwise it has to match
        // the session room.
        if (msg == null || room.checkRoomUID(msg)) {
            // The state handler is changed before runFriend, so the room starts with the
            // friend-session handler already current.
            AFStateHandler.changeTo(new AFFriendSessionHandler());
            room.runFriend();
        }
    }
}
