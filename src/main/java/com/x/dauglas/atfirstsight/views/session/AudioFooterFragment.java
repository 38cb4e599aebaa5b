/*
 * Shows the audio-call footer in the session screen's bottom container, with a hang-up button that
 * shows the elapsed call time and toggles for microphone and speaker. show() swaps it in under the
 * tag "AudioFooterViewer", and cancel() removes it by that tag. onCreateView seeds every control
 * from the current session and ringer state. While the fragment is resumed, an AudioFooterViewer
 * mediator forwards timer notifications to notifyTimeChanged. Click handlers change the shared
 * session and ringer objects held by AFFacade.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.controller.utils.AFRinger;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;

public class AudioFooterFragment extends Fragment implements AFRTCBaseFooter {

    /**
     * replace() drops whatever footer sits in rtc_main_body_bottom, so only one footer shows there
     * at a time. commitAllowingStateLoss lets this run even after the activity has saved its
     * state.
     */
    public static void show() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.flip_btt_open, R.anim.flip_btt_close)
                .replace(R.id.rtc_main_body_bottom, new AudioFooterFragment(), "AudioFooterViewer")
                .commitAllowingStateLoss();
    }

    /**
     * Does nothing when no fragment carries the tag, so a repeated call is harmless.
     */
    public static void cancel() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        Fragment self = activity.getSupportFragmentManager()
                .findFragmentByTag("AudioFooterViewer");
        if (self != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(self)
                    .commitAllowingStateLoss();
        }
    }


    @ViewInject(R.id.webrtc_audio_footer_hangup)
    private Button _btnHangUp;
    @ViewInject(R.id.webrtc_audio_footer_microphone)
    private CheckBox _toggleMicrophone;
    @ViewInject(R.id.webrtc_audio_footer_speaker)
    private CheckBox _toggleSpeaker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View self = inflater.inflate(R.layout.fragment_webrtc_audio_footer, container, false);
        // The annotated fields stay null until this injection runs, so every use of them comes
        // after it.
        ViewUtils.inject(this, self);

        RoomData proxyRTC = AFFacade.getRoomData();
        AFSessionRoom session = AFFacade.getSessionRoom();
        _btnHangUp.setText(AFCommonUtils.getStringFromSystemMillis(session.getElapse()));
        _toggleSpeaker.setChecked(proxyRTC.getRinger().isSpeakerOn());
        // A checked box means muted, so the value is inverted: audio enabled gives an unchecked
        // box.
        _toggleMicrophone.setChecked(!session.isAudioEnable());

        return self;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mediator is registered under AudioFooterViewer.NAME, which is the key onDestroyView
        // uses to remove it.
        AFFacade.get().registerMediator(new AudioFooterViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator(AudioFooterViewer.NAME);
    }


    @Override
    public void notifyTimeChanged(long elapse) {
        // Ticks that arrive before the view has been injected find a null button and are dropped,
        // including the stat update.
        if (_btnHangUp != null) {
            _btnHangUp.setText(AFCommonUtils.getStringFromSystemMillis(elapse));
            AFFacade.getStatInfoProxy().setElapse(elapse);
        }
    }

    /* #################### Layout Listener #################### */

    @OnClick(R.id.webrtc_audio_footer_hangup)
    public void onHungUpButtonClicked(View view) {
        // The footer is removed first, then the hang-up is posted asynchronously, then WaitResume
        // is sent synchronously.
        cancel();
        AFFacade.get().sendAsyncNotification("SESSION_HANGUP");
        AFFacade.get().sendNotification("WaitResume");
    }

    @OnClick(R.id.webrtc_audio_footer_camera)
    public void onVideoButtonClicked(View view) {
        LogUtils.d("tap on video button.");
        // This handler only turns video on and never turns it off.
        AFFacade.getSessionRoom().setVideoEnable(true);
    }

    @OnClick(R.id.webrtc_audio_footer_microphone)
    public void onMicrophoneClicked(View view) {
        CheckBox cbMicrophone = (CheckBox) view;
        RoomData proxyRTC = AFFacade.getRoomData();
        AFSessionRoom session = AFFacade.getSessionRoom();
        // CheckBox flips its state before click listeners run, so isChecked is the new state.
        // Checked means muted, so audio becomes the opposite of it.
        session.setAudioEnable(!cbMicrophone.isChecked());
    }

    @OnClick(R.id.webrtc_audio_footer_speaker)
    public void onSpeakerClicked(View view) {
        RoomData proxyRTC = AFFacade.getRoomData();
        AFRinger ringer = proxyRTC.getRinger();
        CheckBox cb = (CheckBox) view;
        // isChecked already holds the toggled state, so checked opens the speaker and unchecked
        // closes it.
        if (cb.isChecked()) {
            ringer.openSpeaker();
        } else {
            ringer.closeSpeaker();
        }
    }
}
