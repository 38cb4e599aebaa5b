/*
 * State handler for ordinary seeking. Both kinds of match post SEEK_MATCHED and then fall through
 * to the base behaviour, while rejected calls and skips are ignored and incoming calls are
 * registered for rejection. Returning home restores the seeking screen, and RTC connection does
 * nothing.
 */
package com.x.dauglas.atfirstsight.main.controller.handlers.state;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.session.CallRejectSender;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.thrift.Msg;

public class AFSeekingHandler extends AFBaseHandler {

    @Override
    public void handleRTCConnected() {
    }

    @Override
    public void checkHomeState() {
        AFFacade.get().sendUINotification("home_resume_seeking");
    }


    @Override
    protected void handleAsyncMatched(Msg msg) {
        // SEEK_MATCHED is sent before the base handler sees the match, here and in handleMatched.
        AFFacade.get().sendNotification("SEEK_MATCHED");
        super.handleAsyncMatched(msg);
    }

    @Override
    protected void handleMatched(Msg msg) {
        AFFacade.get().sendNotification("SEEK_MATCHED");
        super.handleMatched(msg);
    }

    @Override
    protected void handleRejectedCall(Msg msg) {
    }

    @Override
    protected void handleNewFriend(Msg msg) {
        super.handleNewFriend(msg);
    }

    @Override
    protected void handleSkipped(Msg msg) {

    }

    @Override
    protected void handleCall(Msg msg) {
        RoomData roomData= AFFacade.getRoomData();
        CallRejectSender.register(msg.from_uid,msg.session_id, roomData.buildRejectType(0));
    }
}
