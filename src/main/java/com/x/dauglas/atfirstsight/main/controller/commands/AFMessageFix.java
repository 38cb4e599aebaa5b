/*
 * Works through received messages that are still pending, completing each one and announcing it to
 * the notification receiver as a chat message. A picture first gets its thumbnail downloaded, is
 * then marked successful and announced, and only afterwards gets its large picture, so a slow
 * large download does not hold back the announcement. Every other type is marked and announced at
 * once. The loop ends only when obtainPendingRECV returns null.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.services.notification.AFNotificationReceiver;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

/**
 * Fix messages restore from server.
 * It is difference from MessageFixSend
 */
public class AFMessageFix extends SimpleCommand {
    @Override
    public void execute(INotification note) {
        MessageData messageProxy = AFFacade.getMessageData();
        AFAccountData accountData = AFFacade.getAccountData();
        Context context = AFFacade.getContext();

        // obtain pending msg-entity
        AFEntityMessageHistory entity = messageProxy.obtainPendingRECV();

        LogUtils.d("MessageFix: start.");

        while (entity != null) {
            LogUtils.d("MessageFix: " + entity.toString());

            MessageData.MsgContentType
                    contentType = MessageData.MsgContentType.values()[entity.getType()];
            switch (contentType) {
                case kPICTURE:
                    String downloadURL;
                    File targetFile;

                    // persist thumbnail picture first.
                    downloadURL = entity.getMessage();
                    targetFile = messageProxy.createThumbnailFile(
                            entity.getUID(),
                            entity.getFriendUID(),
                            entity.getMsgId());
                    // Retries every 500 ms, up to RETRY_LIMIT tries. Without the thumbnail the
                    // message list shows the logo in its place.
                    int tries = 0;
                    // The ++tries test runs only after a failed download. With a RETRY_LIMIT of 3
                    // the steps are fail, sleep, fail, sleep, fail, stop, which is three downloads
                    // and two pauses; a success on any call ends the loop at once.
                    while (!AFCommonUtils.defaultDownload(downloadURL + "/small.jpg", targetFile)
                            && ++tries < AFCommonUtils.RETRY_LIMIT) {
                        MainThread.sleep(500);
                    }

                    {
                        // The message is marked and announced once the thumbnail loop ends,
                        // before the large picture arrives.
                        entity.setCreateTime(System.currentTimeMillis());
                        // The message is flagged kSUCCESS whether or not the thumbnail download
                        // succeeded. The same app state value goes to both setRecvMessageFlags and
                        // handleChatMessage.
                        int appState = accountData.getAppState();
                        messageProxy.setRecvMessageFlags(entity, MessageData.RecvFlags.kSUCCESS, appState);
                        // The Msg carries the message id, the fresh create time, the friend uid
                        // and empty content, so the receiver gets no message text from here.
                        Msg msg = new Msg(
                                entity.getMsgId(),
                                entity.getCreateTime(),
                                entity.getFriendUID(),
                                "",
                                MType.MSG_CHAT);
                        LogUtils.d("MessageFix: " + msg);
                        AFNotificationReceiver.handleChatMessage(
                                context,
                                msg,
                                appState);
                    }

                    // then persist large picture.
                    targetFile = messageProxy.createPictureFile(
                            entity.getUID(),
                            entity.getFriendUID(),
                            entity.getMsgId());
                    // The large picture downloads after the message is shown, again retrying every
                    // 500 ms up to RETRY_LIMIT tries. Without it the preview shows the thumbnail.
                    tries = 0;
                    while (!AFCommonUtils.defaultDownload(downloadURL + "/large.jpg", targetFile)
                            && ++tries < AFCommonUtils.RETRY_LIMIT) {
                        MainThread.sleep(500);
                    }
                    break;

                default:
                    // Non-picture types need no download, so they go straight to the same
                    // mark-and-announce steps as the picture branch.
                    entity.setCreateTime(System.currentTimeMillis());
                    int appState = accountData.getAppState();
                    messageProxy.setRecvMessageFlags(entity, MessageData.RecvFlags.kSUCCESS, appState);
                    Msg msg = new Msg(
                            entity.getMsgId(),
                            entity.getCreateTime(),
                            entity.getFriendUID(),
                            "",
                            MType.MSG_CHAT);
                    LogUtils.d("MessageFix: " + msg);
                    AFNotificationReceiver.handleChatMessage(
                            context,
                            msg,
                            appState);
                    break;
            }

            // go obtain again
            entity = messageProxy.obtainPendingRECV();
        }

        LogUtils.d("MessageFix: end.");
    }
}
