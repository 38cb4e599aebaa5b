/*
 * Mediator whose registration lifetime drives the incoming-call ringtone: registering it plays
 * incoming_call and removing it stops playback. It listens to no notifications. Its presence in
 * the facade serves as a readiness signal, which waitVisibility polls.
 */
package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AsyncMatchedFooterViewer
		extends Mediator {
	/**
	 * Also used as the fragment tag, so the fragment lookup and the mediator lookup share one key.
	 */
	public static final String NAME = "AsyncMatchedFooterViewer";

	private AsyncMatchedFooterFragment _fragment;

	public AsyncMatchedFooterViewer(AsyncMatchedFooterFragment f) {
		super(NAME, null);
		_fragment = f;
	}

	/**
	 * 等待Viewer准备完成，异步使用。
	 */
	public static void waitVisibility() {
		// Polls every 500 ms with no timeout. It returns only once the fragment's onResume has
		// registered this mediator.
		while (!AFFacade.get().hasMediator(NAME)) {
			MainThread.sleep(500L);
		}
	}

	@Override
	public void onRegister() {
		LogUtils.d(NAME + ": register");

		{
			RoomData profile = AFFacade.getRoomData();
			profile.getRinger().play(R.raw.incoming_call);
		}
	}

	@Override
	public void onRemove() {
		LogUtils.w(NAME + ": remove");

		{
			RoomData proxyRTC = AFFacade.getRoomData();
			proxyRTC.getRinger().stopPlay();
		}
	}

	@Override
	public void handleNotification(INotification notification) {
	}

	@Override
	public String[] listNotificationInterests() {
		// An empty interest list means handleNotification is never invoked with anything.
		return new String[0];
	}
}
