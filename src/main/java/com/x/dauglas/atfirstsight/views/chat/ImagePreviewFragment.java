/*
 * Shows the chat's picture messages in a full-screen swipeable pager that opens on the selected
 * image, and lets the user save a page's picture to the gallery by long-pressing it. The confirm
 * step writes the bitmap to MediaStore, stores the result in _path and connects the scanner, whose
 * callbacks scan _path and disconnect. The fragment is added and removed under the tag
 * "ImagePreviewViewer", and the home UI stays disabled while it is shown.
 */
package com.x.dauglas.atfirstsight.views.chat;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.views.AFViewPager;
import com.x.dauglas.quickframework.utils.DeviceUtils;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class ImagePreviewFragment extends Fragment {

	private AFViewPager _viewPager;
	private MediaScannerConnection _msc;
	/**
	 * Set by the save confirm step just before _msc.connect() and read when the scanner connects,
	 * so it must be written before each connect call.
	 */
	private String _path;

	// 显示图片查看器
	public static void show() {
		// Adds a new instance into default_fragment_2 with enter and exit animations, under the
		// tag that cancel and onDestroyView use to find it.
		AFFacade.getFragmentHelper().add(
				R.anim.imitate_ios_outer_open,
				R.anim.fragment_slide_out_from_left,
				R.anim.imitate_ios_inner_open,
				R.anim.imitate_ios_outer_close, R.id.default_fragment_2,
				new ImagePreviewFragment(), "ImagePreviewViewer");
	}

	public static void cancel() {
		AFFacade.getFragmentHelper().cancel(R.anim.imitate_ios_outer_close,
				"ImagePreviewViewer");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_image_preview,
				container, false);
		ViewUtils.inject(this, rootView);
		_viewPager = (AFViewPager) rootView
				.findViewById(R.id.chat_image_preview_viewpager);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MessageData proxyMessage = AFFacade.getMessageData();
		List<AFEntityMessageHistory> messages = proxyMessage
				.getMessageOnlyPicture();
		AFEntityMessageHistory selected = proxyMessage.getSelectedImage();
		// indexOf gives -1 when the selected message is not in the picture list; the check below
		// turns that into page 0, so a missing selection among five pictures opens the first.
		int index = messages.indexOf(selected);
		_viewPager.setAdapter(new SamplePagerAdapter(getActivity(), messages));
		if (index < 0 || index >= messages.size()) {
			index = 0;
		}
		_viewPager.setCurrentItem(index);
		// Creating the connection does not connect it; nothing happens until a save calls
		// connect(), after which the callbacks below scan the saved image and disconnect.
		_msc = new MediaScannerConnection(getActivity(),
				new MediaScannerConnection.MediaScannerConnectionClient() {

					@Override
					public void onMediaScannerConnected() {
						LogUtils.d("MediaScanner Connected");
						_msc.scanFile(_path, "image/jpeg");
					}

					@Override
					public void onScanCompleted(String path, Uri uri) {
						LogUtils.d("MediaScanner Scan Completed");
						_msc.disconnect();
					}

				});
	}

	/**
	 * Builds one page per picture message; instantiateItem both adds the page to the container and
	 * returns it, which isViewFromObject and destroyItem rely on.
	 */
	public class SamplePagerAdapter extends PagerAdapter {

		private List<AFEntityMessageHistory> _messages;
		private BitmapUtils _bitmapUtils;

		public SamplePagerAdapter(Context context,
				List<AFEntityMessageHistory> messages) {
			_messages = messages;
			_bitmapUtils = new BitmapUtils(context);
		}

		@Override
		public int getCount() {
			return _messages.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View view;
			AFEntityMessageHistory message = _messages.get(position);
			// getOwn() is used as an ordinal into MsgOwnType, so it must lie within the enum's
			// range or the lookup throws.
			if (MessageData.MsgOwnType.values()[message.getOwn()] == MessageData.MsgOwnType.kME) {
				try {
					// Pictures sent by this user keep their location in the "image" field of the
					// JSON message body.
					String path = new JSONObject(message.getMessage())
							.getString("image");
					view = new PhotoView(container.getContext());
					((PhotoView) view)
							.setOnLongClickListener(_longClick);
					view.setTag(position);
					// The BitmapUtils cache is cleared before every page load, so no page is shown
					// from a cached copy.
					_bitmapUtils.clearCache();
					_bitmapUtils.display(view, path);
					container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				} catch (JSONException e) {
					// If the body is not valid JSON or lacks "image", a spinner takes the
					// picture's place and offers no long-press save.
					e.printStackTrace();
					ProgressBar progressBar = new ProgressBar(
							container.getContext());
					container.addView(progressBar, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					view = progressBar;
				}
			} else {
				MessageData proxyMessage = AFFacade.getMessageData();
				File pictureFile = proxyMessage
						.createPictureFile(message.getUID(),
								message.getFriendUID(), message.getMsgId());
				// Received pictures use the full-size local file when it exists and otherwise fall
				// back to the thumbnail file.
				if (pictureFile.exists()) {
					view = new PhotoView(container.getContext());
					((PhotoView) view)
							.setOnLongClickListener(_longClick);
					view.setTag(position);
					_bitmapUtils.clearCache();
					_bitmapUtils.display(view, pictureFile.getAbsolutePath());
					container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				} else {
					File thumbnail = proxyMessage.createThumbnailFile(
							message.getUID(), message.getFriendUID(),
							message.getMsgId());
					// The thumbnail page gets no tag and no long-press listener, so only full
					// pictures can be saved.
					view = new PhotoView(container.getContext());
					_bitmapUtils.clearCache();
					_bitmapUtils.display(view, thumbnail.getAbsolutePath());
					container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		private View.OnLongClickListener _longClick = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final PhotoView pv = (PhotoView) v;
				Context context = v.getContext();
				final ContentResolver cr = context.getContentResolver();
				ConfirmActionSheet sheet = new ConfirmActionSheet(
						v.getContext(), "Save Picture");
				sheet.setCanceledOnTouchOutside(false);
				sheet.show();
				sheet.setOnConfirmListener(new ConfirmActionSheet.OnConfirmListener() {

					@Override
					public void onConfirm() {
						// With no drawable on the view yet, confirming saves nothing.
						BitmapDrawable bd = (BitmapDrawable) pv.getDrawable();
						if (bd != null) {
							Bitmap bm = bd.getBitmap();
							// insertImage writes the bitmap to the gallery with an empty title and
							// description; its result is what the scanner callback scans.
							_path = MediaStore.Images.Media.insertImage(cr, bm,
									"", "");
							_msc.connect();
							LogUtils.d("save picture to album...");
						}
					}
				});
				// Returning false leaves the long press unconsumed, so other long-click handling
				// on the view can still run.
				return false;
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		AFFacade.get().registerMediator(new ImagePreviewViewer(this));
		AFFacade.get().sendUINotification("HOME_UI_DISABLE");
		MainThread.runDelay(new Runnable() {

			@Override
			public void run() {
				// 隐藏软键盘
				AFFacade.get().sendUINotification(
						"CHAT_UI_HIDE_KEYBOARD");
			}
		}, 250);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// These names must match the tag used in show and cancel; the mediator and home UI changes
		// made in onResume are undone here.
		AFFacade.get().removeMediator("ImagePreviewViewer");
		AFFacade.get().sendUINotification("HOME_UI_ENABLE");
		AFFacade.getFragmentHelper().removeFragment("ImagePreviewViewer");
	}

	@OnClick(R.id.chat_image_preview_close_button)
	public void onCloseClicked(View v) {
		cancel();
	}

	private static class ConfirmActionSheet extends Dialog {

		@ViewInject(R.id.dialog_callback_yes)
		private Button _btnYes;
		private OnConfirmListener _listener;

		public ConfirmActionSheet(Context context) {
			super(context, R.style.friend_detail_action_sheet);
			Window window = getWindow();
			View view = window.getLayoutInflater().inflate(
					R.layout.dialog_confirm, null);
			this.setContentView(view);
			ViewUtils.inject(this, view);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = DeviceUtils.SCREEN_WIDTH_PIXELS;
			window.setAttributes(lp);
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}

		/**
		 * this(context) must run first because it injects _btnYes; the label can only be set
		 * afterwards.
		 */
		public ConfirmActionSheet(Context context, String yes) {
			this(context);
			_btnYes.setText(yes);
		}

		public void setOnConfirmListener(OnConfirmListener l) {
			_listener = l;
		}

		@OnClick(R.id.dialog_callback_yes)
		public void onConfirmClicked(View v) {
			if (_listener != null) {
				_listener.onConfirm();
			}
			this.hide();
		}

		@OnClick(R.id.dialog_callback_no)
		public void onCancelClicked(View v) {
			this.cancel();
		}

		public interface OnConfirmListener {
			public void onConfirm();
		}
	}
}
