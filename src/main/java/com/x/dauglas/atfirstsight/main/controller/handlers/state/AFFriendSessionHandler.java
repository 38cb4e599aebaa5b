/*
 * In a friend session, a hangup from the peer is forwarded as SESSION_RECEIVE_FRIEND_HANGUP. RTC
 * connect and interrupt events are ignored, so the base's session-ended UI is not shown. Any new
 * async match or incoming call is refused through CallRejectSender with the room's reject type
 * built from 0.
 */
package com.x.dauglas.atfirstsight.main.controller.handlers.state;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.session.CallRejectSender;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.thrift.Msg;

public class AFFriendSessionHandler extends AFBaseHandler {

    @Override
    public void handleRTCConnected() {
        // empty
    }

    @Override
    public void handleRTCInterrupt() {
        // empty
    }

    @Override
    protected void handleHangupCall(Msg msg) {
        AFFacade.get().sendAsyncNotification("SESSION_RECEIVE_FRIEND_HANGUP", msg);
    }

    @Override
    protected void handleAsyncMatched(Msg msg) {
        RoomData roomData = AFFacade.getRoomData();

        CallRejectSender.register(msg.from_uid, msg.session_id, roomData.buildRejectType(0));
    }

    @Override
    protected void handleCall(Msg msg) {
        RoomData roomData = AFFacade.getRoomData();

        CallRejectSender.register(msg.from_uid, msg.session_id, roomData.buildRejectType(0));
    }

}
