/*
 * State handler for the seek-delay phase. Skip messages are forwarded as SEEK_DELAY_SKIPPED. Async
 * matches and incoming calls are turned into rejections, using the reject type that RoomData
 * builds from 0. A new friend uninstalls the session and returns the state machine to idle, while
 * RTC connection is ignored.
 */
package com.x.dauglas.atfirstsight.main.controller.handlers.state;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.session.CallRejectSender;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.thrift.Msg;

public class AFSeekDelayHandler extends AFBaseHandler {
    @Override
    protected void handleSkipped(Msg msg) {
        LogUtils.d("SeekDelay: handle Skipped..");
        AFFacade.get().sendAsyncNotification("SEEK_DELAY_SKIPPED", msg);
    }

    @Override
    protected void handleAsyncMatched(Msg msg) {
        {
            RoomData proxy = AFFacade.getRoomData();
            AFFacade.get().sendAsyncNotification("CallInReject", proxy.buildRejectType(0), msg.from_uid);
        }
    }

    @Override
    public void handleRTCConnected() {
    }

    @Override
    protected void handleCall(Msg msg){
        RoomData roomData = AFFacade.getRoomData();
        CallRejectSender.register(msg.from_uid,msg.session_id, roomData.buildRejectType(0));
    }

    @Override
    protected void handleNewFriend(Msg msg) {
        super.handleNewFriend(msg);
        AFFacade.get().sendNotification("SessionUninstall");
        // changeTo calls setRunning(false) on the current handler before it installs this new idle
        // one.
        AFStateHandler.changeTo(new AFIdleHandler());
    }
}
