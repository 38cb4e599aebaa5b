/*
 * Handles one incoming chat message in the background. register wraps the Msg in a mediator named
 * after its msg_id, and onRegister starts a thread that executes run. run reads the payload's JSON
 * "type" and stores the message in the message history. For pictures and emotions it downloads
 * files with bounded retries, then marks the message successful, raises a chat notification, and
 * unregisters itself under the same name. A picture or emotion whose download keeps failing stays
 * pending.
 */
package com.x.dauglas.atfirstsight.main.models.message;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.EmotionData;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.services.notification.AFNotificationReceiver;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class MessageReceiver extends Mediator
                            implements Runnable {

    public static final String NAME = "MessageReceiver";

    // ============	life circle
    public MessageReceiver(Msg msg)
    {
        // The msg_id string names the mediator, and remove uses the same string to unregister it.
        super(String.valueOf(msg.msg_id),  null);
        _message = msg;
    }

    // ============	static method
    public static void register(Msg msg)
    {
        AFFacade facade = AFFacade.get();
        facade.registerMediator(new MessageReceiver(msg));
    }

    // ============	public method
    public void remove()
    {
        AFFacade facade = AFFacade.get();
        facade.removeMediator(String.valueOf(_message.msg_id));
    }

    // ============	override method
    public void handleNotification(INotification notification)
    {
        super.handleNotification(notification);
    }

    public String[] listNotificationInterests()
    {
        return super.listNotificationInterests();
    }

    public void onRegister()
    {
        LogUtils.d("MessageReceiver: register");
        // Processing runs on its own thread, so registerMediator returns before the message is
        // handled.
        new Thread(this).start();
    }

    public void onRemove()
    {
        LogUtils.d("MessageReceiver: remove");
    }

    // ============ Runnable
    public void run()
    {
        MessageData messageData = AFFacade.getMessageData();
        AFAccountData accountData = AFFacade.getAccountData();
        // The app state is read here for the pending record and read again just before marking
        // success, because the downloads in between can take some time.
        int UIState = accountData.getAppState();
        Context context = AFFacade.getContext();

        try{
            JSONObject json = new JSONObject(_message.getPayload());
            int type = json.getInt("type");
            // An out-of-range type is turned into a JSONException, so it takes the same
            // log-then-remove path as a malformed payload.
            if (type < 0 || type >= MessageData.MsgContentType.values().length) {
                throw new JSONException("unknown message type " + type);
            }
            switch (MessageData.MsgContentType.values()[type]) {
            case kPICTURE:
                {
                    AFEntityMessageHistory history;
                    // 调用接口下载原图和缩略图
                    history = messageData.addMessage(_message, MessageData.RecvFlags.kPENDING, UIState);
                    String baseUrl = history.getMessage();
                    File targetFile = messageData.createThumbnailFile(history.getUID(),
                                        history.getFriendUID(), history.getMsgId());
                    // tries counts failures, and the download is attempted at most RETRY_LIMIT
                    // times. With a limit of 3: fail (tries 1), fail (2), fail (3) ends the loop
                    // with tries equal to the limit. A success on the third attempt stops at tries
                    // 2 and counts as downloaded.
                    int tries = 0;
                    while (!AFCommonUtils.defaultDownload(baseUrl + "/small.jpg", targetFile)
                            && ++tries < AFCommonUtils.RETRY_LIMIT) {
                        MainThread.sleep(500);
                    }
                    // 缩略图下载失败: 消息保持 pending, 下次服务启动时由 AFMessageFix 重新下载
                    if (tries == AFCommonUtils.RETRY_LIMIT) {
                        // This break leaves the switch and skips the success flag and the
                        // notification. remove() below still runs.
                        break;
                    }
                    history.setCreateTime(System.currentTimeMillis());

                    UIState = accountData.getAppState();
                    // The message is marked successful and notified once the thumbnail exists,
                    // before the large image is fetched.
                    messageData.setRecvMessageFlags(history, MessageData.RecvFlags.kSUCCESS, UIState);
                    AFNotificationReceiver.handleChatMessage(context, _message, UIState);

                    targetFile = messageData.createPictureFile(history.getUID(),
                                        history.getFriendUID(), history.getMsgId());

                    // 原图下载失败时, 预览显示缩略图
                    tries = 0;
                    // The outcome of the large download is not checked. The message stays
                    // successful either way.
                    while (!AFCommonUtils.defaultDownload(baseUrl + "/large.jpg", targetFile)
                            && ++tries < AFCommonUtils.RETRY_LIMIT) {
                        MainThread.sleep(500);
                    }
                }
                break;

            case kEMOTION:
                {   // Emotion 动画下载
                    AFEntityMessageHistory history;
                    history = messageData.addMessage(_message, MessageData.RecvFlags.kPENDING, UIState);
                    // 判断用户是否已有该表情
                    JSONObject emotion = new JSONObject(history.getMessage());
                    String emotionPackageID = emotion.getString("package");
                    String emotionGIF = emotion.getString("name");
                    String emotionMD5 = emotion.getString("key");
                    String emotionFile = emotionGIF + ".gif";
                    // package and key become both a URL path and a file path, so each must be a
                    // single segment. An invalid pair skips the download, but the message is still
                    // marked successful below.
                    if (!isPathSegment(emotionPackageID) || !isPathSegment(emotionMD5)) {
                        LogUtils.e("MessageReceiver: invalid emotion " + emotionPackageID + "/" + emotionMD5);
                    } else if(!hasEmotion(emotionPackageID, emotionFile, emotionMD5)) {
                        String baseUrl = accountData.getEmotionBaseUrl();
                        // For example, base "B", package "p1" and key "k9" give "B/p1/k9", saved
                        // to the target path built from the same package and key.
                        String targetUrl = baseUrl + "/" + emotionPackageID + "/" + emotionMD5;
                        File targetFile = EmotionData.getTargetPath(emotionPackageID, emotionMD5);
                        int tries = 0;
                        while (!AFCommonUtils.defaultDownload(targetUrl, targetFile)
                                && ++tries < AFCommonUtils.RETRY_LIMIT) {
                            MainThread.sleep(1000);
                        }
                        // 下载失败: 消息保持 pending, 由 AFMessageFix 处理
                        if (tries == AFCommonUtils.RETRY_LIMIT) {
                            break;
                        }
                    }

                    // Reached when the emotion was already present, was downloaded, or was
                    // rejected as invalid.
                    history.setCreateTime(System.currentTimeMillis());

                    UIState = accountData.getAppState();
                    messageData.setRecvMessageFlags(history, MessageData.RecvFlags.kSUCCESS, UIState);
                    AFNotificationReceiver.handleChatMessage(context, _message, UIState);
                }
                break;

            default:
                // Other types need no download, so they are stored as successful straight away
                // with the current state.
                UIState = accountData.getAppState();
                messageData.addMessage(_message, MessageData.RecvFlags.kSUCCESS, UIState);
                AFNotificationReceiver.handleChatMessage(context, _message, UIState);
                break;
            }
        }
        catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }

        // Runs after normal completion and after a JSON error alike, unregistering this mediator
        // by its msg_id name.
        remove();
    }

    private Msg _message;

    // ============ private
    // 名称只能是单个路径段
    private static boolean isPathSegment(String name)
    {
        // Rejects null, empty, "." and "..", and any name that contains '/', '\\' or a NUL. For
        // example, "pk1" passes, while "../pk1" and "a/b" fail.
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    // 依次检查缓存, assets 和本地文件中是否已有该表情
    private boolean hasEmotion(String emotionPackageID, String emotionFile, String emotionMD5)
    {
        // The cache is keyed by the key value, the asset by package plus file name (for example
        // "p1/smile.gif"), and the local file by package plus key, which is the same path the
        // download writes.
        boolean hasEmotion = false;
        EmotionData emotionData = AFFacade.getEmotionData();
        if(emotionData.hasGIF(emotionMD5)) {
            hasEmotion = true;
        } else {
            ByteBuffer data = AFCommonUtils.assetFileToByteBuffer(emotionPackageID + "/" + emotionFile);
            if (data == null) {
                File target = EmotionData.getTargetPath(emotionPackageID, emotionMD5);
                hasEmotion = target.exists();
            } else {
                hasEmotion = true;
            }
        }
        return hasEmotion;
    }
}
