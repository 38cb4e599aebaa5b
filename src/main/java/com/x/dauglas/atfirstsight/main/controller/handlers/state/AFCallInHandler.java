/*
 * In the call-in state, a cancel from the caller is forwarded as CallInCancel. Any further async
 * match or incoming call is refused through CallRejectSender with the room's reject type built
 * from 0, and other messages keep the base behaviour.
 */
package com.x.dauglas.atfirstsight.main.controller.handlers.state;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.session.CallRejectSender;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.thrift.Msg;

public class AFCallInHandler extends AFBaseHandler {

    @Override
    public void handleRTCConnected() {

    }

    @Override
    protected void handleCancelCall(Msg msg) {
        AFFacade.get().sendAsyncNotification("CallInCancel", msg);
    }

    @Override
    protected void handleAsyncMatched(Msg msg) {
        RoomData roomProfile = AFFacade.getRoomData();

        CallRejectSender.register(msg.from_uid, msg.session_id, roomProfile.buildRejectType(0));
    }

    @Override
    protected void handleCall(Msg msg) {
        RoomData roomProfile = AFFacade.getRoomData();
        CallRejectSender.register(msg.from_uid, msg.session_id, roomProfile.buildRejectType(0));
    }

}
