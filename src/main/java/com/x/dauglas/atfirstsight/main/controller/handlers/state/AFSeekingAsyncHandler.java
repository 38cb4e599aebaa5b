/*
 * State handler for asynchronous seeking. An accepted call publishes SEEK_ACCEPTED, refreshes the
 * RTC UI, queues SEEK_START_SESSION and records a successful async random-chat seek. A rejection
 * publishes SEEK_REJECTED, and a match stops seeking by force before starting the session.
 * Incoming calls are registered for rejection, and returning home restores the seeking screen.
 */
package com.x.dauglas.atfirstsight.main.controller.handlers.state;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.session.CallRejectSender;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.thrift.Msg;

public class AFSeekingAsyncHandler extends AFBaseHandler {
    @Override
    public void handleRTCConnected() {
    }

    @Override
    public void checkHomeState() {
        AFFacade.get().sendUINotification("home_resume_seeking");
    }

    @Override
    protected void handleAcceptedCall(Msg msg){
        AFFacade.get().sendNotification("SEEK_ACCEPTED", msg);
        AFFacade.get().sendUINotification("RTC_UI_RECV_ACCEPT2");

        AFFacade.get().sendAsyncNotification("SEEK_START_SESSION");
        AFFacade.get().sendNotification("stat_random_chat_seek_success", AFStatType.RANDOM_CHAT_TYPE.RANDOM_CHAT_TYPE_ASYNC);
    }

    @Override
    protected void handleRejectedCall(Msg msg) {
        AFFacade.get().sendNotification("SEEK_REJECTED", msg);
    }

    @Override
    protected void handleMatched(Msg msg) {
        // The forced stop goes out through sendNotification before the session start is queued
        // with sendAsyncNotification.
        AFFacade.get().sendNotification("SEEK_STOP_FORCE", msg);
        AFFacade.get().sendAsyncNotification("SEEK_START_SESSION", msg);
    }

    @Override
    protected void handleCall(Msg msg){
        RoomData roomData = AFFacade.getRoomData();
        CallRejectSender.register(msg.from_uid,msg.session_id, roomData.buildRejectType(0));
    }
}
