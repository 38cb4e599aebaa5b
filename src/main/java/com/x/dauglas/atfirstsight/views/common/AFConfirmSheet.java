/*
 * Bottom-anchored dialog spanning the screen width, built from dialog_confirm; its yes button
 * calls the optional listener and then dismisses, while no cancels the dialog.
 */
package com.x.dauglas.atfirstsight.views.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.quickframework.utils.DeviceUtils;

public class AFConfirmSheet extends Dialog {

	private OnConfirmListener _listener;

	public AFConfirmSheet(Context context) {
		super(context, R.style.friend_detail_action_sheet);
		Window window = getWindow();
		View view = window.getLayoutInflater().inflate(
				R.layout.dialog_confirm, null);
		this.setContentView(view);
		// Injecting against the inflated layout attaches the @OnClick handlers below to its yes
		// and no buttons.
		ViewUtils.inject(this, view);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = DeviceUtils.SCREEN_WIDTH_PIXELS;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	public void setOnConfirmListener(OnConfirmListener l) {
		_listener = l;
	}

	@OnClick(R.id.dialog_callback_yes)
	public void onConfirmClicked(View v) {
		// If no listener was set, yes just closes the dialog.
		if (_listener != null) {
			_listener.onConfirm();
		}
		this.dismiss();
	}

	@OnClick(R.id.dialog_callback_no)
	public void onCancelClicked(View v) {
		this.cancel();
	}

	public interface OnConfirmListener {
		public void onConfirm();
	}

}
