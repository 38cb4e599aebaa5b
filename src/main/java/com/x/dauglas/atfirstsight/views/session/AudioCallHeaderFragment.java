/*
 * Top bar for an audio call that shows the partner's nickname and pulses it with the voice volume.
 * show and cancel are gated on whether AudioCallHeaderViewer is registered, and that happens only
 * between onResume and onDestroyView. The viewer forwards volume notifications to
 * notifyVolumeChanged, which animates alpha and scale toward a level derived from the volume. When
 * that animation ends without being cancelled, a second animation settles the text back to alpha
 * 0.3. The animation fields are shared between notifyVolumeChanged and the animator listener, and
 * _cancel tells the listener whether an end came from a cancel.
 */
package com.x.dauglas.atfirstsight.views.session;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.quickframework.utils.DeviceUtils;

public class AudioCallHeaderFragment extends Fragment {

	@ViewInject(R.id.webrtc_audio_header_name)
	private TextView _textName;

	/**
	 * Cached on the first volume change as the text size divided by screen density. A value of 0
	 * means it has not been read yet.
	 */
	private float _textSize;

	/**
	 * Alpha that the current animation is heading toward. New volumes are compared against it to
	 * decide whether to interrupt.
	 */
	private float _targetAlpha;

	/**
	 * Holds the running pulse or the fall-back animation that followed it. Either one counts as
	 * running in the check in notifyVolumeChanged.
	 */
	private AnimatorSet _animatorSet;
	// 增加的部分
	private float _extra;

	// 被取消时不执行回落动画
	private boolean _cancel;

	public AudioCallHeaderFragment() {
		_textSize = 0.0f;
		_targetAlpha = 0.0f;
		_extra = 0.0f;
		_cancel = false;
	}

	/**
	 * Skipped while the mediator is registered. Unlike the asynchronous headers, it always creates
	 * a new instance.
	 */
	public static void show() {
		if (!AFFacade.get().hasMediator(AudioCallHeaderViewer.NAME)) {
			FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
			activity.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.flip_ttb_open, R.anim.flip_ttb_close)
					.replace(R.id.rtc_main_body_top, new AudioCallHeaderFragment(), AudioCallHeaderViewer.NAME)
					.commitAllowingStateLoss();
		}
	}

	/**
	 * Does nothing unless the mediator is registered, then removes the fragment by tag if one is
	 * found.
	 */
	public static void cancel() {
		if (AFFacade.get().hasMediator(AudioCallHeaderViewer.NAME)) {
			FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(AudioCallHeaderViewer.NAME);
			if (fragment != null) {
				activity.getSupportFragmentManager().beginTransaction()
						.remove(fragment)
						.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_webrtc_audio_header, container, false);

		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		RoomData room = AFFacade.getRoomData();
		UserInfo targetInfo = room.getTargetInfo();
		_textName.setText(targetInfo.getNickname());
	}

	@Override
	public void onResume() {
		super.onResume();
		AFFacade.get().registerMediator(new AudioCallHeaderViewer(AudioCallHeaderFragment.this));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AFFacade.get().removeMediator(AudioCallHeaderViewer.NAME);
	}

	public void notifyVolumeChanged(int volume) {
		// Cached lazily because the text view only exists once the view is created.
		if (_textSize == 0.0f) {
			_textSize = _textName.getTextSize() / DeviceUtils.SCREEN_DENSITY;
		}

		// Volume 0 gives 0.3, volume 4 gives 0.7, and volume 7 or above is clamped to 1.0.
		float alpha = (volume + 3) / 10.0f;
		if (alpha > 1.0f) {
			alpha = 1.0f;
		}

		// While a set runs, an update is skipped if extra plus alpha is at most target plus 0.2.
		// With target 0.4 the threshold is 0.6: an alpha of 0.5 is skipped and sets extra to 0.1,
		// then an alpha of 0.6 gives 0.7, which is above 0.6, so it interrupts.
		if (_animatorSet != null && _animatorSet.isRunning()) {
			if (_extra + alpha <= _targetAlpha + 0.2f) {
				_extra = _extra == 0.0f ? 0.1f : 0.2f;
				return;
			}
			_extra = 0.0f;
			// The cancel makes the listener set _cancel, so the interrupted pulse does not start a
			// fall-back.
			_animatorSet.cancel();
		}

		_targetAlpha = alpha;
		// Duration is 800 ms per unit of alpha distance. For example, fading from 0.3 to 0.8 takes
		// 400 ms. Scale is 0.85 plus half the alpha, so alpha 1.0 gives 1.35 and alpha 0.3 gives
		// 1.0. The three animations are played with no ordering, so they run together.
		_animatorSet = new AnimatorSet().setDuration((long) (Math.abs(_textName.getAlpha() - _targetAlpha) * 800));
		_animatorSet.play(ObjectAnimator.ofFloat(_textName, "alpha", _targetAlpha));
		_animatorSet.play(ObjectAnimator.ofFloat(_textName, "scaleX", 0.85f + _targetAlpha / 2));
		_animatorSet.play(ObjectAnimator.ofFloat(_textName, "scaleY", 0.85f + _targetAlpha / 2));

		_animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Settles to alpha 0.3, which is scale 1.0. This set has no listener, so the chain
				// stops there. Either way _cancel is cleared for the next set.
				if (!_cancel) {
					_targetAlpha = 0.3f;
					_animatorSet = new AnimatorSet().setDuration((long) (Math.abs(_textName.getAlpha() - _targetAlpha) * 800));
					_animatorSet.play(ObjectAnimator.ofFloat(_textName, "alpha", _targetAlpha));
					_animatorSet.play(ObjectAnimator.ofFloat(_textName, "scaleX", 0.85f + _targetAlpha / 2));
					_animatorSet.play(ObjectAnimator.ofFloat(_textName, "scaleY", 0.85f + _targetAlpha / 2));
					_animatorSet.start();
				}
				_cancel = false;

			}

			@Override
			public void onAnimationCancel(Animator animation) {
				_cancel = true;

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		_animatorSet.start();
	}
}
