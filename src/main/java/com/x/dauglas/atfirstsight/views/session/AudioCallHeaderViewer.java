/*
 * Mediator that passes SESSION_UI_VOLUME_CHANGED from the facade to
 * AudioCallHeaderFragment.notifyVolumeChanged. It is registered and removed along with the
 * fragment's resumed view.
 */
package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AudioCallHeaderViewer
		extends Mediator {
	public static final String NAME = "AudioCallHeaderViewer";

	private AudioCallHeaderFragment _fragment;

	public AudioCallHeaderViewer(AudioCallHeaderFragment f) {
		super(NAME, null);
		_fragment = f;
	}

	@Override
	public void onRegister() {
		LogUtils.d(NAME + ": register");
	}

	@Override
	public void onRemove() {
		LogUtils.w(NAME + ": remove");
	}

	@Override
	public void handleNotification(INotification notification) {

		switch (notification.getName()) {
			case "SESSION_UI_VOLUME_CHANGED":
				// The body must be an Integer. A null or other body makes this unboxing cast
				// throw.
				int volume = (Integer) notification.getBody();
				_fragment.notifyVolumeChanged(volume);
				break;
			default:
				break;
		}
	}

	@Override
	public String[] listNotificationInterests() {
		// The only notification this mediator is delivered.
		return new String[]{
				"SESSION_UI_VOLUME_CHANGED",
		};
	}

}
