/*
 * Full-width report sheet anchored at the bottom of the screen: each button closes the dialog and
 * reports the choice to an optional listener.
 */
package com.x.dauglas.atfirstsight.views.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.quickframework.utils.DeviceUtils;

public class AFReportActionSheet extends Dialog {
	private OnConfirmListener _listener;

	public AFReportActionSheet(Context context) {
		super(context, R.style.friend_detail_action_sheet);
		Window window = getWindow();
		LayoutInflater inflater = window.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_report, null);
		setContentView(view);
		ViewUtils.inject(this, view);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = DeviceUtils.SCREEN_WIDTH_PIXELS;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this._listener = listener;
	}

	public interface OnConfirmListener {
		/**
		 * onConfirm receives a preset reason, and onConfirm2 signals that the free-text option was
		 * picked.
		 */
		void onConfirm(String reason);
		void onConfirm2();
	}

	@OnClick(R.id.dialog_report_other)
	public void onOtherClicked(View view) {
		if (_listener != null) {
			_listener.onConfirm2();
		}
		dismiss();
	}

	@OnClick( { R.id.dialog_report_fake, R.id.dialog_report_bad, R.id.dialog_report_weird })
	public void onConfirmClicked(View view) {
		// The reason passed on is the button's displayed text, so it changes with the labels in
		// the layout.
		Button button = (Button) view;
		if (_listener != null) {
			_listener.onConfirm(button.getText().toString());
		}
		dismiss();
	}

	@OnClick(R.id.dialog_report_cancel)
	public void onCancelClicked(View view) {
		// cancel rather than dismiss, so any cancel listener on the dialog runs and no confirm
		// callback is made.
		cancel();
	}
}
