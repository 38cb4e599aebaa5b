/*
 * Shows the incoming-call footer with accept and reject buttons and a toggle that reveals five
 * reject options. Its show() and cancel() share the tag "CallInFooterViewer" in the same bottom
 * container the other footers use. While it is resumed, a CallInFooterViewer mediator plays the
 * ringtone and calls notifyAcceptFailed when accepting fails. Every reject path moves the state
 * handler to idle, cancels the call header, removes this footer and the main body, and posts
 * CallInReject with a reason string from buildRejectType. Option 1 also jumps to the send-message
 * screen.
 */
package com.x.dauglas.atfirstsight.views.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;

public class CallInFooterFragment extends Fragment {

    /**
     * Replaces any footer already in rtc_main_body_bottom, and commits even after the activity has
     * saved its state.
     */
    public static void show() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.flip_btt_open, R.anim.flip_btt_close)
                .replace(R.id.rtc_main_body_bottom, new CallInFooterFragment(), "CallInFooterViewer")
                .commitAllowingStateLoss();
    }

    /**
     * Does nothing when no fragment with the tag is attached.
     */
    public static void cancel() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        Fragment self = activity.getSupportFragmentManager()
                .findFragmentByTag("CallInFooterViewer");
        if (self != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(self)
                    .commitAllowingStateLoss();
        }
    }

    @ViewInject(R.id.webrtc_video_in_btn_reject)
    private ImageButton _btnReject;
    @ViewInject(R.id.webrtc_video_in_btn_accept)
    private ImageButton _btnAccept;
    @ViewInject(R.id.rtc_video_in_btn_reject_opts)
    private CheckBox _cbOptions;
    @ViewInject(R.id.rtc_video_in_reject_opt_1)
    private Button _btnRejectOpt1;
    @ViewInject(R.id.rtc_video_in_reject_opt_2)
    private Button _btnRejectOpt2;
    @ViewInject(R.id.rtc_video_in_reject_opt_3)
    private Button _btnRejectOpt3;
    @ViewInject(R.id.rtc_video_in_reject_opt_4)
    private Button _btnRejectOpt4;
    @ViewInject(R.id.rtc_video_in_reject_opt_5)
    private Button _btnRejectOpt5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View self = inflater.inflate(R.layout.rtc_call_in_footer, container, false);
        ViewUtils.inject(this, self);

        RoomData roomProfile = AFFacade.getRoomData();
        // The toggle's background depends on whether the call is video or audio.
        if (roomProfile.isVideo()) {
            _cbOptions.setBackgroundResource(R.drawable.afs_theme_toggle_call_in_msg);
        } else {
            _cbOptions.setBackgroundResource(R.drawable.afs_theme_toggle_audio_call_in_msg);
        }

        return self;
    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().registerMediator(new CallInFooterViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator(CallInFooterViewer.NAME);
    }

    /* #################### Layout Listener #################### */

    @OnClick(R.id.webrtc_video_in_btn_reject)
    public void onRejectButtonClicked(View view) {
        RoomData profile = AFFacade.getRoomData();
        // The plain reject button sends code 0, the same code the option switch falls back to.
        String rejectMsg = profile.buildRejectType(0);
        handleReject(rejectMsg);
    }

    @OnClick(R.id.webrtc_video_in_btn_accept)
    public void onAcceptButtonClicked(View view) {
        // Disabling the button stops repeated taps from posting CallInAccept again. It stays
        // disabled until notifyAcceptFailed turns it back on.
        _btnAccept.setEnabled(false);
        AFFacade.get().sendAsyncNotification("CallInAccept");
    }

    @OnCompoundButtonCheckedChange(R.id.rtc_video_in_btn_reject_opts)
    public void onRejectOptChanged(CompoundButton buttonView, boolean isChecked) {
        RoomData roomProfile = AFFacade.getRoomData();

        // The option text is white for video calls and black for audio calls. It is reapplied on
        // every toggle, before visibility changes.
        int color = roomProfile.isVideo()
                ? getResources().getColor(android.R.color.white)
                : getResources().getColor(android.R.color.black);

        _btnRejectOpt1.setTextColor(color);
        _btnRejectOpt2.setTextColor(color);
        _btnRejectOpt3.setTextColor(color);
        _btnRejectOpt4.setTextColor(color);
        _btnRejectOpt5.setTextColor(color);

        // Checked shows the five options and hides accept and reject with INVISIBLE, which keeps
        // their layout space. Unchecked uses GONE for the options so they take no space.
        if (isChecked) {
            _btnRejectOpt1.setVisibility(View.VISIBLE);
            _btnRejectOpt2.setVisibility(View.VISIBLE);
            _btnRejectOpt3.setVisibility(View.VISIBLE);
            _btnRejectOpt4.setVisibility(View.VISIBLE);
            _btnRejectOpt5.setVisibility(View.VISIBLE);

            _btnReject.setVisibility(View.INVISIBLE);
            _btnAccept.setVisibility(View.INVISIBLE);
        } else {
            _btnRejectOpt1.setVisibility(View.GONE);
            _btnRejectOpt2.setVisibility(View.GONE);
            _btnRejectOpt3.setVisibility(View.GONE);
            _btnRejectOpt4.setVisibility(View.GONE);
            _btnRejectOpt5.setVisibility(View.GONE);

            _btnReject.setVisibility(View.VISIBLE);
            _btnAccept.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Option 1 is left out of this list because it has its own handler below.
     */
    @OnClick({
            R.id.rtc_video_in_reject_opt_2,
            R.id.rtc_video_in_reject_opt_3,
            R.id.rtc_video_in_reject_opt_4,
            R.id.rtc_video_in_reject_opt_5,
    })
    public void onRejectOptClicked(View view) {
        RoomData roomProfile = AFFacade.getRoomData();
        String signature;
        // The codes run in reverse of the option order: opt_2→4, opt_3→3, opt_4→2, opt_5→1. For
        // example, tapping opt_3 sends buildRejectType(3). The default case applies only to ids
        // not bound above.
        switch (view.getId()) {
            case R.id.rtc_video_in_reject_opt_2:
                signature = roomProfile.buildRejectType(4);
                break;
            case R.id.rtc_video_in_reject_opt_3:
                signature = roomProfile.buildRejectType(3);
                break;
            case R.id.rtc_video_in_reject_opt_4:
                signature = roomProfile.buildRejectType(2);
                break;
            case R.id.rtc_video_in_reject_opt_5:
                signature = roomProfile.buildRejectType(1);
                break;
            default:
                signature = roomProfile.buildRejectType(0);
                break;
        }
        handleReject(signature);
    }

    @OnClick(R.id.rtc_video_in_reject_opt_1)
    public void onRejectOpt1Clicked(View view) {
        // This repeats handleReject's steps but with code 5. After the reject is posted, it also
        // asks the UI to jump to sending a message.
        AFStateHandler.changeTo(new AFIdleHandler());
        AFFacade.get().sendNotification("UiCallHeaderCancel");
        cancel();
        MainBodyFragment.cancel();

        RoomData proxyRTC = AFFacade.getRoomData();

        AFFacade.get().sendAsyncNotification("CallInReject", proxyRTC.buildRejectType(5));
        AFFacade.get().sendUINotification("RTC_UI_SMART_JUMPTO_SEND_MESSAGE");
    }

    /**
     * The order is state change to idle, synchronous header cancel, removal of both fragments, and
     * only then the asynchronous reject post.
     */
    private void handleReject(String rejectMsg) {
        AFStateHandler.changeTo(new AFIdleHandler());
        AFFacade.get().sendNotification("UiCallHeaderCancel");
        cancel();
        MainBodyFragment.cancel();
        AFFacade.get().sendAsyncNotification("CallInReject", rejectMsg);
    }

    /**
     * Called by CallInFooterViewer when accepting fails, so the user can tap accept again.
     */
    public void notifyAcceptFailed() {
        _btnAccept.setEnabled(true);
    }
}
