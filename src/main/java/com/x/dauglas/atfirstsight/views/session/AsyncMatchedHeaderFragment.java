/*
 * Top bar announcing an asynchronous match with a randomly chosen sentence built from the
 * partner's gender. show and cancel add or remove the fragment in the top container under
 * AsyncMatchedHeaderViewer.NAME. The fragment also registers a mediator of that name between
 * onResume and onDestroyView. The title text is filled in onActivityCreated, after injection has
 * bound the text view.
 */
package com.x.dauglas.atfirstsight.views.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.thrift.UserInfo;

import java.util.Random;

public class AsyncMatchedHeaderFragment extends Fragment {

	/**
	 * Bound by ViewUtils.inject in onCreateView, so it is null before that point.
	 */
	@ViewInject(R.id.rtc_async_matched_text)
	private TextView _textTitle;

	public AsyncMatchedHeaderFragment() {
	}

	/**
	 * Reuses an existing tagged instance and replaces the top container's content using
	 * top-to-bottom flip animations.
	 */
	public static void show() {
		FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentByTag(AsyncMatchedHeaderViewer.NAME);
		if(fragment == null) {
			fragment = new AsyncMatchedHeaderFragment();
		}

		// show it, remove current exists.
		activity.getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.flip_ttb_open, R.anim.flip_ttb_close)
				.replace(R.id.rtc_main_body_top, fragment, AsyncMatchedHeaderViewer.NAME)
				.commitAllowingStateLoss();
	}

	public static void cancel() {
		FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentByTag(AsyncMatchedHeaderViewer.NAME);
		if(fragment != null) {
			activity.getSupportFragmentManager().beginTransaction()
					.remove(fragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.async_matched_header, container, false);

		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		RoomData roomProfile = AFFacade.getRoomData();
		UserInfo targetInfo = roomProfile.getTargetInfo();
		String gender;
		// A gender value of 1 gives "gentleman". Any other value, including 0, gives "lady". The
		// same test picks the pronoun below.
		if(targetInfo.getGender() == 1) {
			gender = "gentleman";
		} else {
			gender = "lady";
		}
		String[] strings = getResources().getStringArray(R.array.async_seek_matched_text);
		// With an empty array the title keeps its layout text.
		if (strings.length > 0) {
			Random random = new Random();
			int index = random.nextInt(strings.length);
			String title;
			// Indices 0 and 3 take two format arguments, the gender word and the pronoun. Indices
			// 1 and 2 take only the gender word. For example, index 3 with gender 1 gives
			// format(strings[3], "gentleman", "he"). An index of 4 or more matches no case, so the
			// title keeps its layout text.
			switch (index) {
				case 0:
				case 3:
					String s;
					if(targetInfo.getGender() == 1) {
						s = "he";
					} else {
						s = "she";
					}
					title = String.format(strings[index], gender, s);
					_textTitle.setText(title);
					break;
				case 1:
				case 2:
					title = String.format(strings[index], gender);
					_textTitle.setText(title);
					break;
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The mediator itself only logs, but its registration is what
		// AsyncMatchedHeaderViewer.waitVisibility waits for.
		AFFacade.get().registerMediator(new AsyncMatchedHeaderViewer(AsyncMatchedHeaderFragment.this));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AFFacade.get().removeMediator(AsyncMatchedHeaderViewer.NAME);
	}
}
