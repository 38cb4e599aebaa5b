/*
 * Shows the intimacy detail panel over a given parent view, closed by its close button, a
 * back-stack pop or a slide-right gesture. show stores the parent and onCreateView the inflated
 * root in static fields, which cancel hands to the fragment helper and then clears, so only one
 * panel's views are tracked at a time.
 */
package com.x.dauglas.atfirstsight.views.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.views.common.AFFragmentHelper;
import com.x.dauglas.atfirstsight.views.common.AFSlipRightHelper;

public class IntimacyFragment extends Fragment {

	private static ViewGroup _root;
	private static ViewGroup _parentView;
	
	public static void show(ViewGroup v){
		_parentView = v;
		AFFacade.getFragmentHelper().add(
				R.id.default_fragment_2, 
				new IntimacyFragment(), "IntimacyViewer", 
				v, new AFFragmentHelper.OnPopBackStackListener() {
			
			@Override
			public void onReshow() {}
			
			@Override
			public void onPopBackStack() {
				cancel(true);
			}
		});
	}
	
	public static void cancel(boolean animation){
		// Both static fields are passed to the helper before being nulled, so a second cancel
		// passes nulls.
		AFFacade.getFragmentHelper().cancel("IntimacyViewer", animation, _root, _parentView);
		_root = null;
		_parentView = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_root = (ViewGroup)inflater.inflate(R.layout.fragment_friend_detail_intimacy, container, false);
		return _root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are injected from the whole activity, so the close button is bound wherever it
		// sits in the activity's view tree.
		ViewUtils.inject(this, this.getActivity());
		
		new AFSlipRightHelper(this.getActivity(), _root, _parentView, null)
			.setOnSlipEndListener(new AFSlipRightHelper.OnSlipEndListener() {
				
				@Override
				public void onSlipEnd() {
					// A finished slide closes without the helper's animation, while the close
					// button and a back pop animate.
					cancel(false);
				}
			}).start();
	}
	
	@OnClick(R.id.intimacy_close)
	public void onIntimacyCloseClicked(View v){
		cancel(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AFFacade.get().registerMediator(new IntimacyViewer(this));
		AFFacade.get().sendUINotification("HOME_UI_DISABLE");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AFFacade.get().removeMediator("IntimacyViewer");
		AFFacade.get().sendUINotification("HOME_UI_ENABLE");
		AFFacade.getFragmentHelper().removeFragment("IntimacyViewer");
	}
	
}
