/*
 * Centered rate-prompt dialog: the constructor inflates the layout, binds both button handlers
 * through xUtils injection, sizes the window and plays a pop-in animation. Confirm and cancel each
 * send a stat_rate notification with the chosen action, and confirm also calls the listener set
 * through setOnConfirmListener.
 */
package com.x.dauglas.atfirstsight.views.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.quickframework.utils.DeviceUtils;

public class AFPopRateDialog extends Dialog {
	private OnConfirmListener _listener;

	public AFPopRateDialog(Context context) {
		super(context, R.style.pop_rate_dialog);
		Window window = getWindow();
		LayoutInflater inflater = window.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_pop_rate, null);
		setContentView(view);
		ViewUtils.inject(this, view);
		window.setWindowAnimations(R.style.AlertDialog_AppCompat);
		WindowManager.LayoutParams lp = window.getAttributes();
		// 80 percent of the screen width, e.g. 1080 px gives 864.
		lp.width = (int) (DeviceUtils.SCREEN_WIDTH_PIXELS * 0.80);
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		// Fades to full opacity and scales from 0 to 1 over 600 ms; it starts when the dialog is
		// built, not when it is shown.
		AnimatorSet showingAnimatorSet = new AnimatorSet().setDuration(600);
		showingAnimatorSet.play(ObjectAnimator.ofFloat(view, "alpha", 1.0f));
		showingAnimatorSet.play(ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f));
		showingAnimatorSet.play(ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f));
		showingAnimatorSet.start();
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this._listener = listener;
	}

	public interface OnConfirmListener {
		public void onConfirm();
	}

	@OnClick(R.id.dialog_pop_rate_confirm)
	public void onConfirmClicked(View view) {
		// The rate-now stat and the callback happen only when a listener is set; either way the
		// dialog is closed with hide, not dismiss.
		if (_listener != null) {
			AFFacade.get().sendNotification("stat_rate", AFStatType.RATE_IN_ACTION.RATE_IN_ACTION_RATE_NOW);
			_listener.onConfirm();
		}
		hide();
	}

	@OnClick(R.id.dialog_pop_rate_cancel)
	public void onCancelClicked(View view) {
		AFFacade.get().sendNotification("stat_rate", AFStatType.RATE_IN_ACTION.RATE_IN_ACTION_RATE_LATER);
		cancel();
	}
}
