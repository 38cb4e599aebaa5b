/*
 * Routes each decoded push message by its type and the app state (0 running, 1 background, 2
 * destroyed). While the app is running, and for some types also in the background, a handler
 * re-broadcasts the message as the "message" extra of an explicit intent to this same class, and
 * onReceive passes that intent to the current AFStateHandler state. Otherwise a handler launches
 * AFDefaultActivity, posts a facade notification, sets an account flag, shows a toast or system
 * notification, or drops the message. Call-related types must first pass a time-window check
 * computed in handle.
 */
package com.x.dauglas.atfirstsight.services.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.event.EventAutoMatchFriendUpdater;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageReceiver;
import com.x.dauglas.atfirstsight.thrift.MType;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.atfirstsight.views.AFDefaultActivity;
import com.x.dauglas.atfirstsight.views.common.AFToast;

/**
 * Every handler's explicit intent names this class, so each re-broadcast comes back through
 * onReceive rather than through handle again.
 */
public class AFNotificationReceiver extends BroadcastReceiver {

  // app states: 0 = running, 1 = background, 2 = destroyed

  private static void handleMatched(Context context, Msg message, int appState) {
    // The flag is set before the state switch, so both the broadcast and the activity launch carry
    // a message marked as a video call.
    message.is_video_call = true;
    switch (appState) {
      case 0:
        Intent call = new Intent(context, AFNotificationReceiver.class);
        call.putExtra("message", message);
        context.sendBroadcast(call);
        break;
      case 1:
      case 2:
        // Without a foreground UI to take the broadcast, AFDefaultActivity is started instead;
        // FLAG_ACTIVITY_NEW_TASK is needed because the caller's context may be a service rather
        // than an activity.
        call = new Intent(context, AFDefaultActivity.class);
        call.putExtra("message", message);
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(call);
        break;
    }
  }

  private static void handleNewFriend(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
      case 1:
        Intent friend = new Intent(context, AFNotificationReceiver.class);
        friend.putExtra("message", message);
        context.sendBroadcast(friend);
        break;
      case 2:
        // When destroyed, only the sender's uid is passed to the facade, not the whole message.
        AFFacade.get().sendAsyncNotification(
            "FRIEND_BECAME",
            message.getFrom_uid());
        break;
    }
  }

  private static void handleAutoMatchFriend(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
      case 1:
        Intent friend = new Intent(context, AFNotificationReceiver.class);
        friend.putExtra("message", message);
        context.sendBroadcast(friend);
        break;
      case 2:
        // When destroyed, the message is queued with EventAutoMatchFriendUpdater instead of being
        // broadcast.
        EventAutoMatchFriendUpdater.register(message);
        break;
    }
  }

  private static void handleAdmire(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
      case 1:
        Intent admire = new Intent(context, AFNotificationReceiver.class);
        admire.putExtra("message", message);
        context.sendBroadcast(admire);
        break;
      case 2:
        // Unlike a new friend, the whole Msg is the notification body here.
        AFFacade.get().sendAsyncNotification(
            "SEEK_ADMIRED_SHOW_TOAST",
            message);
        break;
    }
  }

  /**
   * A skip is delivered only while running; in background and destroyed states it is dropped.
   */
  private static void handleSkip(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
        Intent dislike = new Intent(context, AFNotificationReceiver.class);
        dislike.putExtra("message", message);
        context.sendBroadcast(dislike);
        break;
      case 1:
      case 2:
        break;
    }
  }

  /**
   * In background and destroyed states the message content is not shown; only a fixed
   * unread-messages text is posted under AFFacade.ID_NOTIFICATION.
   */
  public static void handleChatMessage(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
        Intent chatMessage = new Intent(context, AFNotificationReceiver.class);
        chatMessage.putExtra("message", message);
        context.sendBroadcast(chatMessage);
        break;
      case 1:
      case 2:
        AFCommonUtils.showNotification(context
            , AFFacade.ID_NOTIFICATION
            , "you have unread messages.");
        break;
    }
  }

  private static void handlePeerMessage(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
        Intent peerMessage = new Intent(context, AFNotificationReceiver.class);
        peerMessage.putExtra("message", message);
        context.sendBroadcast(peerMessage);
        break;
      case 1:
      case 2:
        break;
    }
  }

  private static void handleKick(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
        Intent kick = new Intent(context, AFNotificationReceiver.class);
        kick.putExtra("message", message);
        context.sendBroadcast(kick);
        break;
      case 1:
      case 2:
        // Outside the running state the kick is only recorded as a flag in account data; no UI is
        // shown here.
        AFFacade.getAccountData().setKicked(true);
        break;
    }
  }

  private static void handleCall(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
        Intent call = new Intent(context, AFNotificationReceiver.class);
        call.putExtra("message", message);
        context.sendBroadcast(call);
        break;
      case 1:
      case 2:
        call = new Intent(context, AFDefaultActivity.class);
        call.putExtra("message", message);
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(call);
        break;
    }
  }

  /**
   * An accepted call opens AFDefaultActivity from the background but is dropped once the app is
   * destroyed.
   */
  private static void handleAcceptedCall(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
        Intent call = new Intent(context, AFNotificationReceiver.class);
        call.putExtra("message", message);
        context.sendBroadcast(call);
        break;
      case 1:
        call = new Intent(context, AFDefaultActivity.class);
        call.putExtra("message", message);
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(call);
        break;
      case 2:
        break;
    }
  }

  private static void handleRejectedCall(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
      case 1:
        Intent call = new Intent(context, AFNotificationReceiver.class);
        call.putExtra("message", message);
        context.sendBroadcast(call);
        break;
      case 2:
        break;
    }
  }

  private static void handleCancelCall(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
        Intent call = new Intent(context, AFNotificationReceiver.class);
        call.putExtra("message", message);
        context.sendBroadcast(call);
        break;
      case 1:
      case 2:
        // The same localized cancel text is used for both the toast and the system notification.
        String cancelCall = context.getString(R.string.rtc_call_cancel);
        AFToast.showText(context, cancelCall);
        AFCommonUtils.showNotification(context
            , AFFacade.ID_NOTIFICATION
            , cancelCall);
        break;
    }
  }

  private static void handleHangupCall(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
      case 1:
        Intent call = new Intent(context, AFNotificationReceiver.class);
        call.putExtra("message", message);
        context.sendBroadcast(call);
        break;
      case 2:
        break;
    }
  }

  /**
   * Also used for MSG_INTIMACY_BELOW_ZERO, so both types reach the state handler or the
   * FRIEND_RECV_DELETE notification in the same way.
   */
  private static void handleFriendRemoved(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
      case 1:
        Intent friend = new Intent(context, AFNotificationReceiver.class);
        friend.putExtra("message", message);
        context.sendBroadcast(friend);
        break;
      case 2:
        AFFacade.get().sendAsyncNotification(
            "FRIEND_RECV_DELETE",
            message.from_uid);
        break;
    }
  }

  private static void handleTyping(Context context, Msg message, int appState) {
    switch (appState) {
      case 0:
        Intent typing = new Intent(context, AFNotificationReceiver.class);
        typing.putExtra("message", message);
        context.sendBroadcast(typing);
        break;
      case 1:
      case 2:
        break;
    }
  }

  public static void handleFriendProfileChanged(Context context, Msg message, int appState) {
    switch (appState)
    {
      case 0:
        Intent typing = new Intent(context, AFNotificationReceiver.class);
        typing.putExtra("message", message);
        context.sendBroadcast(typing);
        break;
      case 1:
      case 2:
        break;
    }
  }

  /**
   * appState is ignored: the toast is shown in every state, but only when the sender is found in
   * local friend data, with the friend's nickname filled into the format string.
   */
  public static void handleIntimacyDanger(Context context, Msg message, int appState) {
    AFFriendData friendData = AFFacade.getFriendData();
    AFEntityFriend friend = friendData.getFriend(message.getFrom_uid());
    if (friend != null)
    {
      String warning = String.format(
          context.getString(R.string.toast_intimacy_danger),
          friend.getNickname());
      AFToast.showText(context, warning);
    }
  }

  /**
   * Computes a freshness offset from now and message.send_time, logs the message, then dispatches
   * by MType; call signalling, peer-channel and match messages must fall in the window 0 < offset
   * < 30.
   */
  public static void handle(Context context, Msg message, int appState, long now) {
    MType type = message.getType();
    String uid = message.getFrom_uid();
    long offset;
    // A now of 0 yields offset 1, which passes every window check below; PushClient always passes
    // 0.
    if (now == 0) {
      offset = 1;
    } else {
      // Integer division by one million: a difference of 12,500,000 gives 12 (accepted),
      // 30,000,000 gives 30 (rejected), and a send_time slightly after now gives 0 or less
      // (rejected).
      offset = (now - message.send_time)/1000/1000;
    }
    String state;
    switch(appState) {
      case 0: state = "running"; break;
      case 1: state = "background"; break;
      case 2: state = "destroy"; break;
      default: state = "unknown"; break;
    }
    LogUtils.d(String.format("receive: %s - %s (%d)\nuid=%s, sid=%d\nuserInfo=%s",
            state, type.toString(), offset, uid, message.getSession_id(), message.getUser()));
    // Types with no case below are logged and then ignored.
    switch (type) {
      case MSG_MATCHED:
      case MSG_ASYNC_MATCHED:
        // A match outside the window is not shown to the user; it is reported through
        // sendNotification as stat_invalid_async_match_call.
        if (0 < offset && offset < 30) {
          handleMatched(context, message, appState);
        } else {
          AFFacade.get().sendNotification("stat_invalid_async_match_call", message);
        }
        break;
      case MSG_QR_AUTO_MATCHED:
        handleAutoMatchFriend(context, message, appState);
        break;
      case MSG_NEW_FRIEND:
        handleNewFriend(context, message, appState);
        break;
      case MSG_LIKE:
        handleAdmire(context, message, appState);
        break;
      case MSG_DISLIKE:
        handleSkip(context, message, appState);
        break;
      case MSG_CHAT:
      case MSG_YO:
        // Chat and yo messages go to MessageReceiver in every app state, without a broadcast.
        MessageReceiver.register(message);
        break;
      case MSG_CALL:
        // Call messages outside the window are dropped silently.
        if (0 < offset && offset < 30) {
          handleCall(context, message, appState);
        }
        break;
      case MSG_ACCEPT_CALL:
        if (0 < offset && offset < 30) {
          handleAcceptedCall(context, message, appState);
        }
        break;
      case MSG_REJECT_CALL:
        if (0 < offset && offset < 30) {
          handleRejectedCall(context, message, appState);
        }
        break;
      case MSG_CANCEL_CALL:
        if (0 < offset && offset < 30) {
          handleCancelCall(context, message, appState);
        }
        break;
      case MSG_HANGUP_CALL:
        if (0 < offset && offset < 30) {
          handleHangupCall(context, message, appState);
        }
        break;
      case MSG_BE_REMOVED:
        handleFriendRemoved(context, message, appState);
        break;
      case MSG_TYPING:
        handleTyping(context, message, appState);
        break;
      case MSG_PEER_CHANNEL:
        if (0 < offset && offset < 30) {
          handlePeerMessage(context, message, appState);
        }
        break;
      case MSG_BE_KICKED:
        handleKick(context, message, appState);
        break;
      case MSG_FRIEND_PROFILE_CHANGED:
        // Profile changes ignore appState and only ask the facade to pull friend data for this
        // message.
        AFFacade.get().sendAsyncNotification(
            "JOB_FRIEND_PULL_DATA",
            message);
        break;
      case MSG_INTIMACY_BELOW_ZERO:
        // Treated the same as being removed as a friend.
        handleFriendRemoved(context, message, appState);
        break;
      case MSG_INTIMACY_ENDANGERED:
        handleIntimacyDanger(context, message, appState);
        break;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The intent is passed to whichever AFStateHandler state is current, so a message's effect
    // depends on that state at delivery time.
    LogUtils.d(String.format("current state=%s", AFStateHandler.get().getClass().getSimpleName()));
    AFStateHandler.get().handleMessage(intent);
  }
}
