/*
 * State handler for seeking inside a live session. Once RTC connects, it shows the seek UI unless
 * the session room is infinite. A local hangup tap opens the chat UI instead of ending anything,
 * and a remote hangup is forwarded only while a session room exists. Skips are forwarded as
 * SEEK_SKIPPED, and async matches and incoming calls are rejected as in the other seek states.
 */
package com.x.dauglas.atfirstsight.main.controller.handlers.state;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.session.CallRejectSender;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.thrift.Msg;

public class AFSeekSessionHandler extends AFBaseHandler {

    @Override
    public void handleRTCConnected() {
        AFSessionRoom data= AFFacade.getSessionRoom();
        if(!data.isInfinite())AFFacade.get().sendUINotification("SESSION_SEEK_UI_SHOW");
    }


    @Override
    public void tapHangupCall() {
        AFFacade.get().sendUINotification("CHAT_UI_OPEN");
    }

    @Override
    protected void handleHangupCall(Msg msg) {
        AFSessionRoom room= AFFacade.getSessionRoom();
        // With no session room, the remote hangup message is dropped.
        if(room!=null){
            AFFacade.get().sendAsyncNotification("SESSION_RECEIVE_SEEK_HANGUP", msg);
        }
    }

    @Override
    protected void handleSkipped(Msg msg) {
        AFFacade.get().sendAsyncNotification("SEEK_SKIPPED", msg);
    }

    @Override
    protected void handleAsyncMatched(Msg msg) {
        {
            RoomData proxy = AFFacade.getRoomData();
            AFFacade.get().sendAsyncNotification("CallInReject", proxy.buildRejectType(0), msg.from_uid);
        }
    }

    @Override
    protected void handleCall(Msg msg) {
        RoomData roomData = AFFacade.getRoomData();
        CallRejectSender.register(msg.from_uid, msg.session_id, roomData.buildRejectType(0));
    }
}
