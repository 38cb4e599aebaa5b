/*
 * In the call-out state, an async match is not refused directly but posted as a CallInReject
 * notification with the reject type and the sender's UID. An incoming call is refused through
 * CallRejectSender, and all other messages use the base handling.
 */
package com.x.dauglas.atfirstsight.main.controller.handlers.state;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.session.CallRejectSender;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.thrift.Msg;

public class AFCallOutHandler extends AFBaseHandler {

    @Override
    public void handleRTCConnected() {
        // Empty
    }

    @Override
    protected void handleAsyncMatched(Msg msg) {
        RoomData roomProfile = AFFacade.getRoomData();
        AFFacade.get().sendAsyncNotification("CallInReject", roomProfile.buildRejectType(0),
                msg.from_uid);
    }

    @Override
    protected void handleCall(Msg msg) {
        RoomData roomData = AFFacade.getRoomData();
        CallRejectSender.register(msg.from_uid, msg.session_id, roomData.buildRejectType(0));
    }

}
