/*
 * Mediator that only logs its registration and removal. It exists so the header's presence can be
 * detected through the facade: waitVisibility blocks until the fragment's onResume has registered
 * it.
 */
package com.x.dauglas.atfirstsight.views.session;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AsyncMatchedHeaderViewer
		extends Mediator {
	public static final String NAME = "AsyncMatchedHeaderViewer";

	private AsyncMatchedHeaderFragment _fragment;

	public AsyncMatchedHeaderViewer(AsyncMatchedHeaderFragment f) {
		super(NAME, null);
		_fragment = f;
	}

	/**
	 * 等待Viewer准备完成，异步使用。
	 */
	public static void waitVisibility() {
		// Checks every 500 ms and never times out.
		while (!AFFacade.get().hasMediator(NAME)) {
			MainThread.sleep(500L);
		}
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
	}

	@Override
	public String[] listNotificationInterests() {
		// Defers to the base class list. Whatever arrives, handleNotification does nothing.
		return super.listNotificationInterests();
	}
}
