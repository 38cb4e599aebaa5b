/*
 * Overrides the base dispatch hooks for this state. New async matches and incoming calls are
 * refused through CallRejectSender with the room's reject type built from 0, and a cancelled call
 * is forwarded as CallInCancel. Matched, skipped, accept, reject and hangup messages are dropped
 * instead of getting the base behaviour.
 */
package com.x.dauglas.atfirstsight.main.controller.handlers.state;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.session.CallRejectSender;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.thrift.Msg;

public class AFAsyncMatchedHandler extends AFBaseHandler {

    /**
     * RTC connection events need no action in this state.
     */
    @Override
    public void handleRTCConnected() {
        // Empty
    }

    @Override
    protected void handleAsyncMatched(Msg msg) {
        RoomData roomProfile = AFFacade.getRoomData();
        CallRejectSender.register(msg.from_uid, msg.session_id, roomProfile.buildRejectType(0));
    }

    @Override
    protected void handleMatched(Msg msg) {
        // Empty
    }

    @Override
    protected void handleSkipped(Msg msg) {
        // Empty
    }

    @Override
    protected void handleCall(Msg msg) {

        RoomData roomProfile = AFFacade.getRoomData();
        CallRejectSender.register(msg.from_uid, msg.session_id, roomProfile.buildRejectType(0));
    }

    @Override
    protected void handleAcceptedCall(Msg msg) {
        // Empty
    }

    @Override
    protected void handleRejectedCall(Msg msg) {
        // Empty
    }

    @Override
    protected void handleCancelCall(Msg msg) {
        AFFacade.get().sendAsyncNotification("CallInCancel", msg);

    }

    @Override
    protected void handleHangupCall(Msg msg) {
        // Empty
    }

}
