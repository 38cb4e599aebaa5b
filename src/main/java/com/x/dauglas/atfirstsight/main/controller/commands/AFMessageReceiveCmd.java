/*
 * Handles one incoming message carried as a Msg in the notification body. The message data proxy
 * converts it to a history entity, and the friend's time is updated. If that friend is the one
 * currently selected, the typing indicator is cleared and the entity is added to the in-memory
 * list. It is also passed to readReceiveMessage when the chat view mediator is registered. Any
 * font or GIF the message needs is then loaded, and "msg_dplayadd" is sent once it is in place.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.AFProxyYoFont;
import com.x.dauglas.atfirstsight.main.models.EmotionData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.thrift.Msg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFMessageReceiveCmd extends SimpleCommand  {
	public void execute(final INotification notification) {
		Msg msg = (Msg) notification.getBody();
		
		if (msg != null) {
			
			msg.getSend_time();
			
			LogUtils.d("MessageReceive: " + msg);
			
			MessageData messageData = AFFacade.getMessageData();
			// A null result from obtain drops the whole message, with no friend update and no UI
			// notification.
			AFEntityMessageHistory message = messageData.obtain(msg);
			if (message != null) {
				AFFriendData friendData = AFFacade.getFriendData();
				friendData.updateFriendTime(message.getFriendUID());
				
				AFEntityFriend selectedFriend = friendData.getSelectedFriendEntity();
				if (selectedFriend != null && 
					selectedFriend.getFriendUID().equals(msg.getFrom_uid())) {
					
					// Clearing the receive-typing flag ends the waiting loop in
					// AFReceiveTypingCmd, which checks the same proxy flag. removeTyping then
					// drops the typing row before the real message is added.
					messageData.setReceiveTyping(false);
					messageData.removeTyping();
					messageData.addEntityToMemory(message);
					
					// Messages arriving while the chat view mediator is not registered are not
					// passed to readReceiveMessage here.
					if (AFFacade.get().hasMediator("AFViewChat")) {
				    	messageData.readReceiveMessage(message);
					}
				}
				
				int type = message.getType();
				// Text and picture messages need no preloading and notify at once. For yo messages
				// the notification is sent only after the JSON parses, so a malformed payload
				// leaves the view without a refresh.
				switch (MessageData.MsgContentType.values()[type]) {
				case kTEXT:
		            AFFacade.get().sendUINotification("msg_dplayadd");
					break;
				case kPICTURE:
			        AFFacade.get().sendUINotification("msg_dplayadd");
					break;
				case kYO: {
					AFProxyYoFont yo = AFFacade.getYoProxy();
					try {
						JSONObject json = new JSONObject(message.getMessage());
						String font = json.getString("font");
						font = yo.getFontNameFromKeyName(font);
						String fontPath = "yo/" + font;
						if (!yo.hasTypeface(font)) {
				            AssetManager asset = AFFacade.getContext().getAssets();
				            Typeface tf = Typeface.createFromAsset(asset, fontPath);
				            yo.putTypeface(font, tf);
						}
				        AFFacade.get().sendUINotification("msg_dplayadd");
					} catch (JSONException e) {
						LogUtils.e(e.toString(), e);
					}
				}
					break;
				case kEMOTION:
					handleEmotion(message);
					break;
				default:
					break;
				}
		    }
		}
	}
	
	/**
	 * Looks for the GIF in three places, in order: the emotion proxy's in-memory cache, the
	 * bundled asset "<package>/<name>.gif", and the downloaded file at
	 * EmotionData.getTargetPath(package, key). The UI is notified only when one of them yields
	 * bytes. If none does, or if JSON parsing or file reading fails, no notification is sent.
	 */
	private void handleEmotion(AFEntityMessageHistory entity) {
		EmotionData proxyEmotion = AFFacade.getEmotionData();
		try {
			JSONObject json = new JSONObject(entity.getMessage());
			String id = json.getString("package");
			String file = json.getString("name") + ".gif";
			String key = json.getString("key");
			if (proxyEmotion.hasGIF(key)) { //when memory has bytebuffer
				AFFacade.get().sendUINotification("msg_dplayadd");
			}
			else { //not has bytebuffer in memory
				ByteBuffer gif = AFCommonUtils.assetFileToByteBuffer(id + "/" + file);
				if (gif != null) { //emotion bundled as an internal asset file
					proxyEmotion.putGIF(key, gif);
					AFFacade.get().sendUINotification("msg_dplayadd");
				}
				else { //some kind emotion can download
					File file2 = EmotionData.getTargetPath(id, key);
					if (file2.exists()) {
						FileInputStream is = new FileInputStream(file2);
						ByteBuffer gif2 = AFCommonUtils.fileToByteBuffer(is);
						if (gif2 != null) {
							proxyEmotion.putGIF(key, gif2);
							AFFacade.get().sendUINotification("msg_dplayadd");
						}
					}
				}
			}
		} catch (JSONException e) {
			LogUtils.e(e.toString());
			
        } catch (IOException e) {
        	LogUtils.e(e.toString());
		}
	}
}
