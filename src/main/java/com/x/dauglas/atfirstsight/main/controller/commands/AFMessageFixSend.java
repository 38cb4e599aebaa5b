/*
 * Resumes messages whose sending was left unfinished. fixSendMessage returns them, and each one
 * gets its own MessageSender, which is registered with the facade as a mediator. An empty list
 * registers nothing and only logs the start and the finish.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.main.models.message.MessageSender;

import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

/**
 * This command aims to resume sending message before application crash,
 * or other scenes like no-networking.
 */
public class AFMessageFixSend extends SimpleCommand {
    @Override
    public void execute(INotification note) {
        LogUtils.d("MessageFixSend: start fix");
        MessageData proxyMessage = AFFacade.getMessageData();
        List<AFEntityMessageHistory> msgList = proxyMessage.fixSendMessage();

        for (AFEntityMessageHistory msg : msgList) {
            LogUtils.d("MessageFixSend: fix " + msg.getMd5());
            // Creating one sender per message means several resumed messages are each handled by a
            // separate mediator.
            MessageSender sender = new MessageSender(msg, false);
            AFFacade.get().registerMediator(sender);
        }

        LogUtils.d("MessageFixSend: fix finished.");
    }
}
