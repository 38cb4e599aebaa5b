/*
 * Full-width centered dialog with a text field for a free-text report; it focuses the field and
 * asks for the soft keyboard on open, and hands the typed text to the listener on confirm.
 */
package com.x.dauglas.atfirstsight.views.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.quickframework.utils.DeviceUtils;

public class AFReportOtherActionSheet extends Dialog {
	@ViewInject(R.id.dialog_report_other_et)
	private EditText _content;
	private OnConfirmListener _listener;
	private boolean _alreadyConfirm = false;

	public AFReportOtherActionSheet(Context context) {
		super(context, R.style.friend_detail_action_sheet);
		Window window = getWindow();
		LayoutInflater inflater = window.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_report_other, null);
		setContentView(view);
		ViewUtils.inject(this, view);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = DeviceUtils.SCREEN_WIDTH_PIXELS;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		// Clearing and then requesting focus puts the cursor in the field, so the always-visible
		// soft input opens on it.
		_content.clearFocus();
		_content.requestFocus();
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this._listener = listener;
	}

	public interface OnConfirmListener {
		void onConfirm(String content);
	}

	@OnClick(R.id.dialog_report_other_confirm)
	public void onConfirmClicked(View view) {
		// The flag is set first and never reset, so later confirm clicks on this instance do
		// nothing; the typed text passed on may be empty.
		if (!_alreadyConfirm) {
			_alreadyConfirm = true;
			// Hidden before the callback runs, with hide rather than dismiss.
			hide();
			if (_listener != null) {
				_listener.onConfirm(_content.getText().toString());
			}
		}
	}

	@OnClick(R.id.dialog_report_other_cancel)
	public void onCancelClicked(View view) {
		cancel();
	}
}
