/*
 * Mediator for the outgoing-call footer. Registering it plays the outgoing_call sound on the
 * room's ringer and removing it stops playback. A "casedisend" notification enables the fragment's
 * hang-up button.
 */
package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AudioCallOutFooterViewer extends Mediator {
	public static final String NAME = "AudioCallOutFooterViewer";

	private AudioCallOutFooterFragment _fragment;

	public AudioCallOutFooterViewer(AudioCallOutFooterFragment f) {
		super(NAME, null);
		_fragment = f;
	}

	@Override
	public void onRegister() {
		LogUtils.d(NAME + ": register");

		{
			RoomData profile = AFFacade.getRoomData();
			// Starts when the footer resumes.
			profile.getRinger().play(R.raw.outgoing_call);
		}
	}

	@Override
	public void onRemove() {
		LogUtils.d(NAME + ": remove");

		{
			RoomData profile = AFFacade.getRoomData();
			// Stops when the footer's view is destroyed.
			profile.getRinger().stopPlay();
		}

	}

	@Override
	public void handleNotification(INotification notification) {

		switch (notification.getName()) {
			case "casedisend":
				// Enables hang-up.
				_fragment.notifyCallSendOkay();
				break;
			default:
				break;
		}
	}

	@Override
	public String[] listNotificationInterests() {
		// The only notification delivered to this mediator.
		return new String[]{
				"casedisend"
		};
	}
}
