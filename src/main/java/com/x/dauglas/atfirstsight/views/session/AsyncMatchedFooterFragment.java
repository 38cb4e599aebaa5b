/*
 * Bottom bar shown for an incoming asynchronous match, with accept and reject buttons. The static
 * show and cancel methods add or remove the fragment in the bottom container, using
 * AsyncMatchedFooterViewer.NAME as the tag. The fragment registers a mediator under that same name
 * in onResume and removes it in onDestroyView, so the ringtone that mediator controls plays only
 * while the footer is on screen. Reject removes the header, the footer and the main body, switches
 * the state to idle and sends CallInReject and WaitResume. Accept removes only the header and
 * footer and sends CallInAccept.
 */
package com.x.dauglas.atfirstsight.views.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.views.common.AFToast;

public class AsyncMatchedFooterFragment extends Fragment {

	/**
	 * Reuses the instance found by tag if there is one. replace drops whatever the bottom
	 * container currently holds, and commitAllowingStateLoss lets the transaction run even after
	 * the activity has saved its state.
	 */
	public static void show() {
		FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(AsyncMatchedFooterViewer.NAME);
		if (fragment == null) {
			fragment = new AsyncMatchedFooterFragment();
		}

		activity.getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.flip_btt_open, R.anim.flip_btt_close)
				.replace(R.id.rtc_main_body_bottom, fragment, AsyncMatchedFooterViewer.NAME)
				.commitAllowingStateLoss();
	}

	/**
	 * Does nothing when no fragment carries the tag.
	 */
	public static void cancel() {
		FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(AsyncMatchedFooterViewer.NAME);

		if (fragment != null) {
			activity.getSupportFragmentManager()
					.beginTransaction()
					.remove(fragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rtc_async_matched_footer, container, false);

		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering this mediator fires its onRegister, which starts the incoming-call ringtone.
		AFFacade.get().registerMediator(new AsyncMatchedFooterViewer(AsyncMatchedFooterFragment.this));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the mediator fires its onRemove, which stops the ringtone.
		AFFacade.get().removeMediator(AsyncMatchedFooterViewer.NAME);
	}

	@OnClick(R.id.rtc_async_matched_btn_reject)
	public void onClickedReject(View view) {
		// The UI pieces are removed before the state changes to idle and before the notifications
		// are sent.
		cancel();
		AsyncMatchedHeaderFragment.cancel();
		MainBodyFragment.cancel();
		RoomData roomProfile = AFFacade.getRoomData();
		// change state
		AFStateHandler.changeTo(new AFIdleHandler());
		// The reject payload comes from buildRejectType(0) on the room data, which is read before
		// the switch to idle.
		AFFacade.get().sendAsyncNotification("CallInReject", roomProfile.buildRejectType(0));
		AFFacade.get().sendNotification("WaitResume");

		AFAccountData proxyAccount = AFFacade.getAccountData();
		// 每小时最多提示一次
		if (System.currentTimeMillis() - proxyAccount.getStopWaitTipTime() > 3600000L) {
			proxyAccount.setStopWaitTipTime(System.currentTimeMillis());
			String text = getString(R.string.toast_reject_tip_stop_waiting);
			AFToast.showText(getActivity(), text);
		}
	}

	@OnClick(R.id.rtc_async_matched_btn_accept)
	public void onClickedAccept(View view) {
		// Unlike reject, accept leaves MainBodyFragment in place.
		cancel();
		AsyncMatchedHeaderFragment.cancel();
		AFFacade.get().sendAsyncNotification("CallInAccept");
	}
}
