/*
 * Starts a seek session from a match message. If a session room exists, it switches the state
 * handler to AFSeekSessionHandler, copies the peer, session id and seek duration from the Msg body
 * into the room, resets the elapsed stat and runs the seek; with no room it does nothing.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFSeekSessionHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.AFProxyStatInfo;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.thrift.Msg;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFSeekSessionStartCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {
        Msg msg = (Msg) notification.getBody();

        AFSessionRoom room = AFFacade.getSessionRoom();

        AFProxyStatInfo infoProxy = AFFacade.getStatInfoProxy();

        if (room != null) {
            LogUtils.d("SeekSessionStart: " + msg);

            AFStateHandler.changeTo(new AFSeekSessionHandler());

            // A null body still switches state and runs the seek, but the room keeps its previous
            // target, session id and duration, and the elapsed stat is not reset.
            if (msg != null) {
                room.setTargetInfo(msg.getUser());
                room.setSID(msg.session_id);
                room.setSeekDuration(msg.random_chat_duration);

                infoProxy.setElapse(0L);
            }

            room.runSeek();

        }
    }

}
