/*
 * Sends every message that the message data proxy reports as needing to be sent. For each entity
 * it first makes sure an emotion GIF is in the emotion cache. It then updates the friend's time,
 * calls beginSendMessage, asks the UI to append the entry, and registers a new MessageSender
 * mediator. The whole run holds a lock on this command instance.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.EmotionData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.main.models.message.MessageSender;

import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFMessageSend extends SimpleCommand {
	public void execute(final INotification notification) {
		synchronized (this) {
			MessageData proxy = AFFacade.getMessageData();
			// An empty list ends the command at once, with no UI notification.
			List<AFEntityMessageHistory> entities = proxy.getNeedSendMessage();
			if (!entities.isEmpty()) {
				for (AFEntityMessageHistory entity : entities) {
					int type = entity.getType();
					// Only emotion messages need a resource preloaded; every type, emotion
					// included, then goes through the same send steps below.
					switch (MessageData.MsgContentType.values()[type]) {
						case kEMOTION: {
							try {
								JSONObject json = new JSONObject(entity.getMessage());
								String id = json.getString("package");
								String file = json.getString("file");
								String key = json.getString("key");
								EmotionData proxyEmotion = AFFacade.getEmotionData();
								if (!proxyEmotion.hasGIF(key)) {
									ByteBuffer gif = AFCommonUtils.assetFileToByteBuffer(id + "/" + file);
									proxyEmotion.putGIF(key, gif);
								}
							} catch (JSONException e) {
								LogUtils.e(e.toString(), e);
							}
						}
						break;
						default:
							break;
					}
					
		            AFFriendData friendData = AFFacade.getFriendData();
		    		friendData.updateFriendTime(entity.getFriendUID());
		    		// beginSendMessage runs and the UI is refreshed before the sender mediator is
		    		// registered, so the entry is displayed before sending starts.
		    		proxy.beginSendMessage(entity);
		            LogUtils.d("sendMessage: load display resource.");
		            AFFacade.get().sendUINotification("msg_dplayadd");
		            LogUtils.d("sendMessage: display.");
					MessageSender sender = new MessageSender(entity);
					// A separate MessageSender mediator is created and registered for each entity
					// in the list.
					AFFacade.get().registerMediator(sender);
					LogUtils.d("sendMessage: start sending.");
				}
			}
		}
	}
}
