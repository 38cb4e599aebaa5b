/*
 * Relays local typing activity. The first call starts a loop that sends a typing signal every two
 * seconds and blocks the calling thread; later calls only refresh the last-typing timestamp that
 * keeps the loop alive.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFTypingCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {

        MessageData msgData = AFFacade.getMessageData();

        // Example: typing at 0 s and again at 3 s sends signals at 0, 2, 4, 6 and 8 s. At 8 s the
        // gap from 3 s is exactly 5 s, not above it, so the loop continues; at 10 s the gap is 7 s
        // and it ends with message_typing(true) and the flag reset.
        if (!msgData.isSendTyping()) {
            msgData.setSendTyping(true);

            msgData.setSendTypingTime(System.currentTimeMillis());

            // Keep signalling typing until no new typing was reported for too long
            while (msgData.isSendTyping()) {
                AFBranch.get().message_typing(false);

                MainThread.sleep(2000L);

                if ((System.currentTimeMillis() - msgData.getSendTypingTime()) > 5000L) {
                    break;
                }

            }
            AFBranch.get().message_typing(true);
            msgData.setSendTyping(false);

        } else {
            msgData.setSendTypingTime(System.currentTimeMillis());
        }

    }
}
