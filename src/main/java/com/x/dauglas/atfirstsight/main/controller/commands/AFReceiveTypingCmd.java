/*
 * Drives the selected friend's typing indicator from incoming Msg payloads of the form {"stop":
 * bool}. A start message from the selected friend enters a loop that re-adds the typing row once a
 * second. The loop runs until the receive-typing flag in the message data proxy is cleared, or
 * until more than ten seconds pass since the last start. A stop message clears the flag. In both
 * cases the typing row is then removed, with a full redisplay.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.quickframework.utils.MainThread;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFReceiveTypingCmd extends SimpleCommand {
	public void execute(final INotification notification) {
		Msg msg = (Msg) notification.getBody();
		
		if (msg != null) {
			
			AFFriendData friendProxy = AFFacade.getFriendData();
			AFEntityFriend friendEntity = friendProxy.getSelectedFriendEntity();
			if (friendEntity != null) {
				String targetUID = msg.getFrom_uid();
				if (friendEntity.getFriendUID().equals(targetUID)) {
					String content = msg.getPayload();
					boolean stop = false;
					try {
						JSONObject value = new JSONObject(content);
						stop = value.getBoolean("stop");
					} catch (JSONException e) {
						LogUtils.e(e.getMessage());
						// A payload that is not valid JSON, or has no "stop" boolean, is ignored
						// entirely.
						return;
					}
					
					MessageData messageProxy = AFFacade.getMessageData();
					if (!stop) {
						// If a loop is already running, a new start message only resets its timer
						// and returns, so one loop serves repeated start messages.
						if (messageProxy.isReceiveTyping()) {
							messageProxy.setReceiveTypingTime(System.currentTimeMillis());
							return;
						}
						
						messageProxy.setReceiveTyping(true);
						
						messageProxy.setReceiveTypingTime(System.currentTimeMillis());
						while (messageProxy.isReceiveTyping()) {
							messageProxy.receiveTypingMessage(targetUID);
							AFFacade.get().sendUINotification("msg_dplayadd");
							
							MainThread.sleep(1000);
							// For example, start messages at t=0 and t=4000 ms keep the loop alive
							// until just past t=14000 ms.
							if (System.currentTimeMillis() - messageProxy.getReceiveTypingTime() > 10000) {
								messageProxy.setReceiveTyping(false);
								break;
							}
						}
					}
					else {
						messageProxy.setReceiveTyping(false);
					}
					
					boolean flag = messageProxy.removeTyping();
					if (flag) {
			            AFFacade.get().sendUINotification("msg_dplay");	
					}
				}
			}
		}
	}
}
