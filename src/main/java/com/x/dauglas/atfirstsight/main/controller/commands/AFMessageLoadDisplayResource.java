/*
 * Preloads the display assets that the cached message history needs before the chat list is
 * redrawn. The command walks each entity returned by the message data proxy. For emotion messages
 * it loads the GIF bytes from the bundled assets into the emotion proxy. For yo messages it
 * creates the Typeface and stores it in the yo font proxy. Both caches are checked by key first,
 * so an asset already held is not loaded twice. After the loop it sends one UI notification,
 * chosen by the Boolean notification body.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.AFProxyYoFont;
import com.x.dauglas.atfirstsight.main.models.EmotionData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;

import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFMessageLoadDisplayResource extends SimpleCommand {
	public void execute(final INotification notification) {
		LogUtils.i("prepare message memory.");
		
		MessageData proxy = AFFacade.getMessageData();
		EmotionData proxyEmotion = AFFacade.getEmotionData();
		List<AFEntityMessageHistory> messages = proxy.getMessage();
		for (AFEntityMessageHistory entity : messages) {
			int type = entity.getType();
			// The stored type is used as an ordinal of MsgContentType, so it must lie within the
			// enum's range; any other content type falls to default and needs no resources.
			switch (MessageData.MsgContentType.values()[type]) {
			case kEMOTION: {
				try {
					JSONObject json = new JSONObject(entity.getMessage());
					String id = json.getString("package");
					// The asset path is "<package>/<name>.gif": for example, package "p1" and name
					// "smile" give "p1/smile.gif". The separate "key" field is the cache key in
					// the emotion proxy.
					String file = json.getString("name") + ".gif";
					String key = json.getString("key");
					if (!proxyEmotion.hasGIF(key)) {
						ByteBuffer gif = AFCommonUtils.assetFileToByteBuffer(id + "/" + file);
						proxyEmotion.putGIF(key, gif);
					}
				} catch (JSONException e) {
					LogUtils.e(e.toString(), e);
				}
			}
				break;
			case kYO: {
				AFProxyYoFont yo = AFFacade.getYoProxy();
				try {
					JSONObject json = new JSONObject(entity.getMessage());
					String font = json.getString("font");
					// The JSON holds a key name, which the yo proxy maps to the font file name;
					// that file is then read from the "yo/" asset folder.
					font = yo.getFontNameFromKeyName(font);
					String fontPath = "yo/" + font;
					if (!yo.hasTypeface(font)) {
						AssetManager asset = AFFacade.getContext().getAssets();
						Typeface tf = Typeface.createFromAsset(asset, fontPath);
						yo.putTypeface(font, tf);
					}
				} catch (JSONException e) {
					LogUtils.e(e.toString(), e);
				}
			}
				break;
			default:
				break;
			}
		}
		
		// True asks the view to append ("msg_dplayadd"); false asks for a full display
		// ("msg_dplay").
		Boolean isAdd = (Boolean) notification.getBody();
		if (isAdd) {
            AFFacade.get().sendUINotification("msg_dplayadd");	
		}
		else {
            AFFacade.get().sendUINotification("msg_dplay");			
		}
	}
}
