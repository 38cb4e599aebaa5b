/*
 * Routes session and call notifications to the main session body fragment and switches the
 * surrounding header and footer fragments to match the current call phase. It is a PureMVC
 * mediator: the names returned by listNotificationInterests decide which notifications reach
 * handleNotification, and each branch there either forwards to the held MainBodyFragment or shows
 * and cancels other fragments through their static show and cancel helpers. Other code can block
 * on its registration state through the two static wait methods, which poll the facade for this
 * mediator's NAME.
 */
package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.views.common.AFToast;
import com.x.dauglas.atfirstsight.views.seek.DateEndFragment;
import com.x.dauglas.atfirstsight.views.seek.SeekEndedFragment;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class MainBodyViewer extends Mediator {
    public static final String NAME = "MainBodyViewer";
    /**
     * The fragment every branch reports to; it is kept here because the constructor passes null as
     * the PureMVC view component.
     */
    protected MainBodyFragment _fragment;

    public MainBodyViewer(MainBodyFragment f) {
        super(NAME, null);
        _fragment = f;
    }

    /**
     * Blocks the calling thread until a mediator named NAME is registered, checking every 200 and
     * sleeping in between, so it returns at once if one is already registered.
     */
    public static void waitVisibility() {
        while (!AFFacade.get().hasMediator(NAME)) {
            MainThread.sleep(200);
        }
    }

    /**
     * The opposite of waitVisibility: polls every 500 until no mediator with NAME remains,
     * returning at once if none is registered.
     */
    public static void waitRemoved() {
        while (AFFacade.get().hasMediator(NAME)) {
            MainThread.sleep(500);
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "SEEK_UI_ADMIRE_OKAY",
                "FRIEND_UI_ADDED",
                "casediinit", // call out
                "CALL_SEND_UI_FAILED", // send failed
                "CALL_RECEIVE_UI_START", // call in
                "svcto", // send timeout
                "RTC_SEEK_UI_START", // start rtc-seek session
                "SESSION_FRIEND_UI_START", // start rtc-friend session
                "RTC_UI_DEFAULT_RUNNING",
                "RTC_UI_REJECT_NEED", // rejected.
                "RTC_UI_CHANGE_TO_AUDIO",
                "RTC_UI_CHANGE_TO_VIDEO",
                "RTC_SESSION_UI_CONNECTED",
                "RTC_SESSION_UI_DISCONNECT",
                "RTC_UI_STOP",
                "RTC_UI_INTERRUPT",
                "RTC_SESSION_UI_RECONNECTED",
                "SESSION_FRIEND_UI_CONNECTED",
                "SESSION_SEEK_UI_CONNECTED",
                "SESSION_UI_REMOTE_AUDIO_CHANGED",
                "SESSION_UI_REMOTE_VIDEO_CHANGED",
                "SESSION_UI_CREATE_LOCAL",
                "SESSION_UI_CREATE_REMOTE",
                "SESSION_UI_DESTROY_LOCAL",
                "SESSION_UI_DESTROY",
                "RTC_UI_HANGUP_SEEK",
                "RTC_UI_ASYNC_MATCHED_START",
                "SESSION_FRIEND_UI_FAILED",
                "RTC_UI_REMOTE_TO_VIDEO",
                "RTC_UI_REMOTE_TO_AUDIO",
        };
    }

    @Override
    public void handleNotification(INotification notification) {
        if (notification.getName().equals("SEEK_UI_ADMIRE_OKAY")) {
            _fragment.notifyLikeSuccess();
        } else if (notification.getName().equals("FRIEND_UI_ADDED")) {
            // The body is the UID of the newly added friend; it only counts when a session room
            // exists and that room accepts this UID, so adds from other conversations are ignored.
            final String targetUID = (String) notification.getBody();
            final AFSessionRoom room = AFFacade.getSessionRoom();
            if (null == room || !room.checkRoomUID(targetUID)) {
                return;
            }
            _fragment.notifyFriendAdded();
            // The success tip stays visible for 2000 before it is hidden, the seek header is
            // cancelled and the session footer takes its place.
            MainThread.runDelay(new Runnable() {
                @Override
                public void run() {
                    _fragment.notifyTipHide();
                    SeekHeaderFragment.cancel();
                    AFFacade.get().sendNotification("SESSION_FOOTER_UI_SHOW");
                }
            }, 2000);
        } else if (notification.getName().equals("svcto")) {
            // A call-out timeout ends the same way as a rejection below: the call-out footer is
            // replaced by the refused footer.
            _fragment.notifyVideoCallTimeout();
            AFFacade.get().sendNotification("CALL_OUT_FOOTER_UI_CANCEL");
            CallRefusedFooterFragment.show();
        } else if (notification.getName().equals("casediinit")) {
            _fragment.notifyCallOutStart();
        } else if (notification.getName().equals("CALL_RECEIVE_UI_START")) {
            _fragment.notifyCallInStart();
        } else if (notification.getName().equals("SESSION_FRIEND_UI_START")) {
            _fragment.notifyDefaultStart();
        } else if (notification.getName().equals("SESSION_FRIEND_UI_FAILED")) {
            MainBodyFragment.cancel();
        } else if (notification.getName().equals("RTC_SEEK_UI_START")) {
            _fragment.notifySeekStart();
        } else if (notification.getName().equals("RTC_UI_REJECT_NEED")) {
            // The body is a reject type string that the room data turns into the text shown to the
            // user.
            RoomData roomProfile = AFFacade.getRoomData();
            String rejectType = (String) notification.getBody();
            String rejectIntro = roomProfile.parseRejectType(rejectType);
            _fragment.notifyRejected(rejectIntro);
            CallRefusedFooterFragment.show();
            AFFacade.get().sendNotification("CALL_OUT_FOOTER_UI_CANCEL");
        } else if (notification.getName().equals("RTC_SESSION_UI_DISCONNECT")) {
            _fragment.notifyRTCDisconnected();
        } else if (notification.getName().equals("RTC_UI_STOP")) {
            _fragment.notifyRTCStopped();
        } else if (notification.getName().equals("RTC_SESSION_UI_RECONNECTED")) {
            _fragment.notifyRTCReconnected();
        } else if (notification.getName().equals("RTC_UI_INTERRUPT")) {
            // An interrupt tears down every session UI piece (body, seek header and footer, call
            // header, session footer) before touching state.
            MainBodyFragment.cancel();
            SeekHeaderFragment.cancel();
            SeekFooterFragment.cancel();
            AFFacade.get().sendUINotification("UiCallHeaderCancel");
            AFFacade.get().sendUINotification("SESSION_FOOTER_UI_CANCEL");
            // The current state handler is told of the interrupt first; only then is the state
            // switched to a fresh idle handler.
            AFStateHandler.get().handleRTCInterrupt();
            AFStateHandler.changeTo(new AFIdleHandler());
        } else if (notification.getName().equals("SESSION_FRIEND_UI_CONNECTED")) {
            AFSessionRoom room = AFFacade.getSessionRoom();
            // For video sessions the call header is removed; audio sessions keep it.
            if (room.isVideo()) {
                AFFacade.get().sendNotification("UiCallHeaderCancel");
            }
            AFFacade.get().sendUINotification("SESSION_FOOTER_UI_SHOW");
            _fragment.notifyDefaultConnected();
        } else if (notification.getName().equals("RTC_UI_HANGUP_SEEK")) {
            SeekHeaderFragment.cancel();
            SeekFooterFragment.cancel();
            MainBodyFragment.cancel();
        } else if (notification.getName().equals("RTC_UI_ASYNC_MATCHED_START")) {
            DateEndFragment.cancel();
            SeekEndedFragment.cancel();
            _fragment.notifyAsyncMatchedStart();
        } else if (notification.getName().equals("RTC_UI_CHANGE_TO_AUDIO")) {
            // Local switch to audio: show the call header and the audio footer, then tell the body
            // false, meaning audio in this branch pair.
            AFFacade.get().sendNotification("CALL_HEADER_UI_SHOW");
            AudioFooterFragment.show();
            _fragment.notifyChangeToType(false);
        } else if (notification.getName().equals("RTC_UI_CHANGE_TO_VIDEO")) {
            // Local switch to video: remove the call header, show the video footer and pass true
            // to the body.
            AFFacade.get().sendNotification("UiCallHeaderCancel");
            VideoFooterFragment.show();
            _fragment.notifyChangeToType(true);
        } else if (notification.getName().equals("RTC_UI_REMOTE_TO_VIDEO")) {
            AFFacade.get().sendNotification("UiCallHeaderCancel");
            VideoFooterFragment.show();
            _fragment.notifyRemoteToType(true);
        } else if (notification.getName().equals("RTC_UI_REMOTE_TO_AUDIO")) {
            AFFacade.get().sendNotification("CALL_HEADER_UI_SHOW");
            AudioFooterFragment.show();
            _fragment.notifyRemoteToType(false);
            AFFacade.get().sendUINotification("SESSION_FOOTER_UI_SHOW");
        } else if (notification.getName().equals("CALL_SEND_UI_FAILED")) {
            // A failed outgoing call removes its footer, header and the body itself, then reports
            // the failure as a toast built from the seek_admire_failed string.
            AFFacade.get().sendNotification("CALL_OUT_FOOTER_UI_CANCEL");
            AFFacade.get().sendNotification("UiCallHeaderCancel");
            MainBodyFragment.cancel();
            String failedHint = AFFacade.getContext().getString(R.string.seek_admire_failed);
            AFToast.showStartIcon(AFFacade.getContext(), R.mipmap.toast_ic_stop_waiting, failedHint);
        } else if (notification.getName().equals("SESSION_UI_CREATE_LOCAL")) {
            _fragment.notifyCreateLocalView();
        } else if (notification.getName().equals("SESSION_UI_CREATE_REMOTE")) {
            _fragment.notifyCreateRemoteView();
        } else if (notification.getName().equals("SESSION_UI_DESTROY_LOCAL")) {
            _fragment.notifyDestroyLocalView();
        } else if (notification.getName().equals("SESSION_UI_DESTROY")) {
            _fragment.notifyDestroyViews();
        } else if (notification.getName().equals("SESSION_UI_REMOTE_AUDIO_CHANGED")) {
            _fragment.notifyRemoteAudioChanged();
        } else if (notification.getName().equals("SESSION_UI_REMOTE_VIDEO_CHANGED")) {
            _fragment.notifyRemoteVideoChanged();
        } else if (notification.getName().equals("SESSION_SEEK_UI_CONNECTED")) {
            _fragment.notifySeekConnected();
        }
    }

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": register.");
    }

    @Override
    public void onRemove() {
        LogUtils.w(NAME + ": remove.");
    }

}
