/*
 * Shows the footer used after an outgoing call is refused, offering exit, retry and message
 * actions. Its show() and cancel() share the tag "CallRefusedFooterViewer" in the common bottom
 * container. Views are injected in onActivityCreated from the activity's hierarchy, and the
 * options view's background is picked by call type. Exit and message end the session and return to
 * idle, while retry only removes the footer and sends CALL_SEND again.
 */
package com.x.dauglas.atfirstsight.views.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;

public class CallRefusedFooterFragment extends Fragment {

    /**
     * Replaces any footer already in rtc_main_body_bottom, and commits even after the activity has
     * saved its state.
     */
    public static void show() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.flip_btt_open, R.anim.flip_btt_close);
        ft.replace(R.id.rtc_main_body_bottom, new CallRefusedFooterFragment(), "CallRefusedFooterViewer");
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing when no fragment with the tag is attached.
     */
    public static void cancel() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        Fragment self = activity.getSupportFragmentManager()
                .findFragmentByTag("CallRefusedFooterViewer");
        if (self != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(self)
                    .commitAllowingStateLoss();
        }
    }

    @ViewInject(R.id.webrtc_video_refused_more)
    private View _cbOptions;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rtc_video_refused_footer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection searches the activity rather than the fragment's view, so it runs here, after
        // the view exists. Until then _cbOptions is null and no click handlers are bound.
        ViewUtils.inject(this, getActivity());

        RoomData roomProfile = AFFacade.getRoomData();
        // The background image follows the call type: one for video, another for audio.
        if (roomProfile.isVideo()) {
            _cbOptions.setBackgroundResource(R.mipmap.rtc_callin_message_off);
        } else {
            _cbOptions.setBackgroundResource(R.mipmap.rtc_callin_audio_message_off);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().registerMediator(new CallRefusedFooterViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The mediator is removed by this literal string, which must equal the name it registered
        // under.
        AFFacade.get().removeMediator("CallRefusedFooterViewer");
    }

    /* #################### Layout Listener #################### */

    @OnClick(R.id.webrtc_video_refused_exit)
    public void onExitButtonClicked(View view) {
        // Exit returns to idle, removes this footer, cancels the header, removes the main body,
        // and finally sends SessionUninstall.
        AFStateHandler.changeTo(new AFIdleHandler());
        cancel();
        AFFacade.get().sendNotification("UiCallHeaderCancel");
        MainBodyFragment.cancel();
        AFFacade.get().sendNotification("SessionUninstall");
    }

    @OnClick(R.id.webrtc_video_refused_retry)
    public void onRetryButtonClicked(View view) {
        // The room data is read before cancel. Retry does not switch to idle; it sends CALL_SEND
        // again with the same video flag and the target's uid.
        RoomData room = AFFacade.getRoomData();
        cancel();
        AFFacade.get().sendNotification(
                "CALL_SEND"
                , Boolean.valueOf(room.isVideo())
                , room.getTargetInfo().getUid());
    }

    @OnClick(R.id.webrtc_video_refused_exit_msg)
    public void onMessageClicked(View view) {
        // This runs the same teardown as exit, then asks the UI to jump to sending a message.
        AFStateHandler.changeTo(new AFIdleHandler());
        cancel();
        AFFacade.get().sendNotification("UiCallHeaderCancel");
        MainBodyFragment.cancel();
        AFFacade.get().sendNotification("SessionUninstall");
        AFFacade.get().sendUINotification("RTC_UI_SMART_JUMPTO_SEND_MESSAGE");
    }
}
