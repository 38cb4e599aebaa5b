/*
 * Bottom bar for an outgoing audio call, with microphone and speaker toggles and a hang-up button.
 * The toggles start from the current room and ringer state. Hang-up stays disabled until
 * AudioCallOutFooterViewer receives "casedisend" and calls notifyCallSendOkay. Hang-up switches to
 * idle, removes this footer and the main body, asks the header to close through a notification,
 * and sends CallOutCancel and SessionUninstall. As in the other fragments, the mediator is
 * registered in onResume and removed in onDestroyView.
 */
package com.x.dauglas.atfirstsight.views.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;

public class AudioCallOutFooterFragment extends Fragment {

	/**
	 * All three views are bound by ViewUtils.inject in onCreateView.
	 */
	@ViewInject(R.id.audio_out_footer_microphone)
	private CheckBox _cbMicrophone;

	@ViewInject(R.id.audio_out_footer_speaker)
	private CheckBox _cbSpeaker;

	@ViewInject(R.id.audio_out_footer_hangup)
	private ImageButton _btnHangup;

	public AudioCallOutFooterFragment() {
	}

	/**
	 * Always creates a fresh instance, replacing any bottom-container content.
	 */
	public static void show() {
		FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
		activity.getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.flip_btt_open, R.anim.flip_btt_close)
				.replace(R.id.rtc_main_body_bottom, new AudioCallOutFooterFragment(), AudioCallOutFooterViewer.NAME)
				.commitAllowingStateLoss();
	}

	public static void cancel() {
		FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentByTag(AudioCallOutFooterViewer.NAME);

		if (fragment != null) {
			activity.getSupportFragmentManager()
					.beginTransaction()
					.remove(fragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_webrtc_audio_out_footer, container, false);

		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		RoomData proxyRTC = AFFacade.getRoomData();
		AFSessionRoom room = AFFacade.getSessionRoom();
		// Inverted: the box is checked when audio is disabled.
		_cbMicrophone.setChecked(!room.isAudioEnable());
		_cbSpeaker.setChecked(proxyRTC.getRinger().isSpeakerOn());

		// Stays disabled until notifyCallSendOkay runs.
		_btnHangup.setEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		AFFacade.get().registerMediator(new AudioCallOutFooterViewer(AudioCallOutFooterFragment.this));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AFFacade.get().removeMediator(AudioCallOutFooterViewer.NAME);
	}

	/**
	 * State is set to idle before any UI teardown or notification.
	 */
	@OnClick(R.id.audio_out_footer_hangup)
	public void onCancelClicked(View v) {
		// change state
		AFStateHandler.changeTo(new AFIdleHandler());

		// ui
		cancel();
		// The header is closed through a notification rather than a direct call.
		AFFacade.get().sendNotification("UiCallHeaderCancel");
		MainBodyFragment.cancel();

		// Both asynchronous notifications go out only after the UI pieces are gone.
		AFFacade.get().sendAsyncNotification("CallOutCancel");
		// uninstall
		AFFacade.get().sendAsyncNotification("SessionUninstall");

	}

	/**
	 * Reached only through the viewer. The mediator exists only while the view does, so _btnHangup
	 * is bound when this runs.
	 */
	public void notifyCallSendOkay() {
		_btnHangup.setEnabled(true);
	}
}
