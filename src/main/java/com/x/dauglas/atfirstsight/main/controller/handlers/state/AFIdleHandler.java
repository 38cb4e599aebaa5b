/*
 * In the idle state, accept, reject, cancel and hangup call messages are dropped. New async
 * matches and incoming calls keep the base handling, which registers receiver mediators.
 */
package com.x.dauglas.atfirstsight.main.controller.handlers.state;

import com.x.dauglas.atfirstsight.thrift.Msg;

public class AFIdleHandler extends AFBaseHandler {

    @Override
    public void handleRTCConnected() {
        // Empty
    }

    @Override
    protected void handleHangupCall(Msg msg) {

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
        // Empty
    }

}
