/*
 * Sends one outgoing chat message as a mediator named after the message's md5. init turns the
 * stored history entry into a wire type, JSON content and a summary according to its content type.
 * run uses these to build and run a send request, whose callbacks write the send state back to the
 * message data. A sender starts on registration when its start flag is set, and again on each
 * "msg_resend" notification. It unregisters itself only after a successful send, so a failed
 * message can be sent again.
 */
package com.x.dauglas.atfirstsight.main.models.message;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFSendMsgRequest;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class MessageSender extends Mediator
							implements Runnable {

	// ============	life circle
	public MessageSender(AFEntityMessageHistory entity)
	{
		// The md5 names the mediator, which lets onSuccess remove exactly this sender.
		super(String.valueOf(entity.getMd5()), null);
		_entity = entity;
		_start = true;
	}

	/**
	 * With start false the sender registers without sending, and the first attempt waits for a
	 * "msg_resend" notification.
	 */
	public MessageSender(AFEntityMessageHistory entity, boolean start)
	{
		super(String.valueOf(entity.getMd5()), null);
		_entity = entity;
		_start = start;
	}

	// ============	override method
	public void handleNotification(final INotification notification)
	{
		switch (notification.getName())
		{
		// Each sender still registered starts a fresh send thread, so one notification retries
		// every message that is still held by a sender.
		case "msg_resend":
			new Thread(this).start();
			break;

		default:
			break;
		}
	}

	public String[] listNotificationInterests()
	{
		return new String[]
				{
					"msg_resend"
				};
	}

	public void onRegister()
	{
		super.onRegister();
		if (_start) {
			new Thread(this).start();
		}

		LogUtils.d(String.format("sendMessage: register [%d] sender", _entity.getMd5()));
	}

	public void onRemove()
	{
		super.onRemove();
		LogUtils.d(String.format("sendMessage: remove [%d] sender", _entity.getMd5()));
	}
	
	// ============	Runnable
	public void run()
	{
		final MessageData messageData = AFFacade.getMessageData();
		final AFAccountData accountData = AFFacade.getAccountData();
		// If the content cannot be prepared, the message is marked failed and the UI is refreshed
		// without sending any request.
		if (!init())
		{
			messageData.setSendMessageState(_entity.getMd5(),
											MessageData.SendFlags.kFAILURE);
			AFFacade.get().sendUINotification("msg_dplay");
			return;
		}

		AFSendMsgRequest request = new AFSendMsgRequest(
				_entity.getUID(),
				accountData.getToken(),
				_entity.getFriendUID(),
				_sendContent,
				_sendSummary,
				_entity.getMd5(),
				_sendType,
				new AFAbstractRequest.OnResultListener()
				{
					public void onSuccess(HashMap<String, Object> datas)
					{
						// On success the sender removes itself, so later resend notifications no
						// longer reach it.
						messageData.setSendMessageState(_entity.getMd5(),
														MessageData.SendFlags.kSUCCESS);
						AFFacade.get().removeMediator(
								MessageSender.this.getMediatorName());
					}

					public void onFailure(ReturnCode ret)
					{
						// On failure the mediator stays registered, so the message can still be
						// retried through "msg_resend".
						messageData.setSendMessageState(
								_entity.getMd5(),
								MessageData.SendFlags.kFAILURE);
					}
				});

		request.run();
		// The UI refresh is sent after request.run() returns, whatever the outcome.
		AFFacade.get().sendUINotification("msg_dplay");
	}
	
	// ============    private
	private boolean init()
	{
		MessageData messageData = AFFacade.getMessageData();

		int msgType = _entity.getType();
		String msgContent = _entity.getMessage();

		// msgType indexes MsgContentType by ordinal. That same ordinal is written as "type" below,
		// which is the mapping MessageReceiver uses when it reads messages.
		switch (MessageData.MsgContentType.values()[msgType])
		{
		case kTEXT: 	// 普通聊天消息
			{
				messageData.setSendTyping(false);

				_sendType = MType.MSG_CHAT;
				_sendSummary = "";
				if (msgContent != null)
				{
					// The summary keeps at most the first 256 characters. For example, a
					// 300-character text is cut to 256, and a null text leaves the summary empty.
					if (msgContent.length() > 256)
						_sendSummary = msgContent.substring(0, 256);
					else
						_sendSummary = msgContent;
				}

				JSONObject js = new JSONObject();
				try {
					js.put("type", msgType);
					js.put("content", msgContent);
					_sendContent = js.toString();
				} catch (JSONException e) {
					LogUtils.e(e.getMessage());
					return false;
				}
			}
			break;

		case kPICTURE: 	// 图片消息
			{
				_sendType = MType.MSG_CHAT;
				String filename = "";
				try
				{
					JSONObject json = new JSONObject(msgContent);
					// The stored content names a local image under "image". It is uploaded with
					// the account's UID and token, and the returned string becomes the content.
					filename = json.getString("image");
				}
				catch (JSONException e)
				{
					LogUtils.e(e.toString());
					return false;
				}

				AFAccountData proxyAccount = AFFacade.getAccountData();
				String avatar = AFCommonUtils.uploadChatImage(filename,
											proxyAccount.getUID(),
											proxyAccount.getToken());
				LogUtils.d("picture avatar:" + avatar);
				// An empty upload result counts as a failure and stops the send.
				if (avatar.isEmpty())
				{
					LogUtils.e("upload picture failure..");
					return false;
				}

				JSONObject json = new JSONObject();
				try
				{
					json.put("type", msgType);
					json.put("content", avatar);
				}
				catch (JSONException e)
				{
					LogUtils.e(e.getMessage());
					return false;
				}

				_sendContent = json.toString();
				_sendSummary = "pict";
			}
			break;

		case kEMOTION: 	// Emotion 动画储存头
			{   
				_sendType = MType.MSG_CHAT;
				_sendSummary = "" ;

				// 拼接数据
				try {
					JSONObject parser = new JSONObject(msgContent);
					// package, file, key, name and name_zh must all be present; if any is missing,
					// init fails. The name becomes the summary.
					String ePackage = parser.getString("package");
					String eFile = parser.getString("file");
					String eMD5 = parser.getString("key");
					String eName = parser.getString("name");
					_sendSummary = eName ;
					
					String eName_zh = parser.getString("name_zh");
					JSONObject builder = new JSONObject();
					builder.put("package", ePackage);
					builder.put("key", eMD5);
					builder.put("name", eName);
					builder.put("name_zh", eName_zh);
					builder.put("file", eFile);
					// The rebuilt emotion object is serialised and nested as a string under
					// "content", not as a JSON object.
					ePackage = builder.toString();
					
					JSONObject json = new JSONObject();
					json.put("type", msgType);
					json.put("content", ePackage);
					_sendContent = json.toString();
				} catch (JSONException ex) {
					LogUtils.e(ex.toString(), ex);
					return false;
				}
			}
			break;

		case kYO:		// 发大字
			{
				_sendType = MType.MSG_YO;
				JSONObject newJS = new JSONObject();
				_sendSummary = "YO";

				try {
					JSONObject js = new JSONObject(msgContent);
					String font = js.getString("font");
					// Drops the last four characters of the font name: for example, "bold.ttf"
					// becomes "bold".
					String fileName = font.substring(0, font.length()-4);
					int color = js.getInt("color");
					// %06x prints the int as hex, and substring(2) drops the first two digits. For
					// example, 0xFF112233 prints as ff112233 and becomes "#112233".
					String color_hex = String.format("%06x", color).substring(2);
					String color_string = "#" + color_hex;

					newJS.put("type", msgType);
					// For this type the content is the literal "YO", with font and color sent as
					// separate fields.
					newJS.put("content", _sendSummary);
					newJS.put("font", fileName);
					newJS.put("color", color_string);
					_sendContent = newJS.toString();
				} catch (JSONException e) {
					LogUtils.e(e.getMessage());
					return false;
				}
			}
			break;

		default:
			break;
		}

		return true;
	}

	// 发送消息流程
	private AFEntityMessageHistory _entity = null;

	/**
	 * init sets these fields and run reads them to build the request. They are recomputed on every
	 * run.
	 */
	private MType _sendType;
	private String _sendContent;
	private String _sendSummary;

	/**
	 * Whether onRegister starts the first send. The one-argument constructor sets it to true.
	 */
	private boolean _start;
}
