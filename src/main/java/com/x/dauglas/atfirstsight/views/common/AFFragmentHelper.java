/*
 * Keeps a tag-keyed stack of support-library fragments for the current activity and commits every
 * change with state loss allowed. Each tag gets a layer in onRegister; add throttles calls per
 * layer, removes other fragments from its layer and some layers above it, then either re-shows a
 * tag already stacked or commits the new fragment and stores its listener. cancel and replace take
 * an entry off the stack, and popBackStack only asks the top listener to act, all sharing the
 * insertion order of _backStack.
 */
package com.x.dauglas.atfirstsight.views.common;

import android.support.annotation.AnimRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class AFFragmentHelper extends Proxy {
	public static final String NAME = "AFFragmentHelper";

	/**
	 * Tag to listener; LinkedHashMap keeps insertion order, so the last key is the top and the
	 * second-to-last value is the entry below it. Re-putting an existing key does not move it to
	 * the end.
	 */
	private LinkedHashMap<String, OnPopBackStackListener> _backStack = new LinkedHashMap<String, AFFragmentHelper.OnPopBackStackListener>();
	private ArrayList<ArrayList<String>> _layerList = new ArrayList<ArrayList<String>>();
	private HashMap<String, Integer> _layerIdsMap = new HashMap<String, Integer>();
	/**
	 * Layer id to the time in milliseconds of the last accepted add on that layer; tags missing
	 * from the layer table all share the key -1.
	 */
	private HashMap<Integer, Long> _timeMap = new HashMap<Integer, Long>();

	public AFFragmentHelper() {
		super(NAME, null);
	}

	private int getLayerId(String fragTag) {
		int tempId = -1;
		if (_layerIdsMap.containsKey(fragTag)) {
			tempId = _layerIdsMap.get(fragTag);
		}
		return tempId;
	}

	/**
	 * 规整页面。让页面保持在最多只有两层的状态。对于中间层，如果还存在Fragment就删除它
	 */
	private void rectifyFragments(String tag) {
		int layerId = getLayerId(tag);
		// The loop stops before the last two layers: with five layers it visits index layerId up
		// to 2. Example: adding FriendDetailViewer (layer 1) removes every other tag on layers 1
		// and 2, while adding MainBodyViewer (layer 3) removes nothing.
		for (int i = layerId; i < _layerList.size() - 2; i++) {
			ArrayList<String> tempList = _layerList.get(i);
			for (String tempTag : tempList) {
				if (!tempTag.equals(tag)) {
					removeFragment(tempTag);
				}
			}
		}
	}

	@Override
	public void onRegister() {
		// Each inner array is one layer and its position is the layer id, e.g. DiscoveryOptViewer
		// is layer 1 and AutoUpdateForceViewer is layer 4; a tag listed twice keeps the later
		// layer in _layerIdsMap.
		String[][] tags = { { "AFViewChat", "DiscoveryViewer", "AccountMgrViewer",
					"EventAutoMatchViewer", "EventListViewer",
					"FacebookAlbumViewer", "ContactUsViewer", 
					"SettingAvatarPreview" }, 
					{ "DiscoveryOptViewer", "FriendDetailViewer",
					"ImagePreviewViewer", "LocalAlbumViewer",
					"EventShareStoryViewer", "facebook_album_photo"},
					{ "FriendStatisticsViewer", "IntimacyViewer",
					"EventSchoolListViewer", "EventAutoMatchDetailsViewer"},
					{ "SeekNotFoundViewer", "SessionEndedViewer", "MainBodyViewer" },
					{ "AutoUpdateForceViewer" } };

		int tempId = 0;
		for (String[] tempTags : tags) {
			ArrayList<String> tempList = new ArrayList<String>();
			for (String tempTag : tempTags) {
				tempList.add(tempTag);
				_layerIdsMap.put(tempTag, tempId);
			}
			_layerList.add(tempList);
			tempId++;
		}
	}

	@Override
	public void onRemove() {
		super.onRemove();
	}

	/**
	 * Stored per tag in _backStack: popBackStack sends onPopBackStack to the top entry, and
	 * onReshow goes to an entry on a repeated add of its tag or when cancel takes off the entry
	 * above it.
	 */
	public interface OnPopBackStackListener {
		public void onPopBackStack();

		public void onReshow();
	}

	public void replace(@AnimRes int enterAnim, @AnimRes int exitAnim, @IdRes int layoutId, Fragment fragment, @Nullable String tag) {
		replace(enterAnim, exitAnim, -1, -1, layoutId, fragment, tag, null, null);
	}

	public void replace(@AnimRes int enterAnim, @AnimRes int exitAnim, @AnimRes int popEnterAnim, @AnimRes int popExitAnim, @IdRes int layoutId,
					Fragment fragment, @Nullable String tag) {
		replace(enterAnim, exitAnim, popEnterAnim, popExitAnim, layoutId, fragment, tag, null, null);
	}

	/**
	 * 替换当前页面
	 */
	public synchronized void replace(@AnimRes int enterAnim, @AnimRes int exitAnim, @AnimRes int popEnterAnim, @AnimRes int popExitAnim,
					@IdRes int layoutId, Fragment fragment, @Nullable String tag, ViewGroup rootView,
					OnPopBackStackListener backStackHandler) {
		LogUtils.d("AFFragmentHelper replace: " + tag);
		// Takes the top fragment (last key of _backStack) and its mediator off before adding, so
		// the stack depth stays the same; on an empty stack this is a plain add.
		if (_backStack.size() > 0) {
			FragmentActivity fragmentActivity = (FragmentActivity) AFFacade.getActivity();
			ArrayList<String> keyList = new ArrayList<String>(_backStack.keySet());
			String lastTag = keyList.get(keyList.size() - 1);
			Fragment lastFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(lastTag);
			if (lastFragment != null) {
				FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
				ft.remove(lastFragment);
				ft.commitAllowingStateLoss();
				AFFacade.get().removeMediator(lastTag);
			}
			if (_backStack.containsKey(lastTag)) {
				_backStack.remove(lastTag);
			}
			AFFacade.get().removeMediator(lastTag);
		}
		add(enterAnim, exitAnim, popEnterAnim, popExitAnim, layoutId, fragment, tag, rootView, backStackHandler, false);
	}

	/**
	 * Add Fragment with default animation
	 */
	public void add(@IdRes int layoutId, Fragment fragment, @Nullable String tag) {
		add(R.anim.imitate_ios_outer_open, R.anim.imitate_ios_outer_close, layoutId, fragment, tag, null, null);
	}

	public void add(@IdRes int layoutId, Fragment fragment, @Nullable String tag, ViewGroup rootView) {
		add(R.anim.imitate_ios_outer_open, R.anim.imitate_ios_outer_close, layoutId, fragment, tag, rootView, null);
	}

	public void add(@IdRes int layoutId, Fragment fragment, @Nullable String tag, ViewGroup rootView, OnPopBackStackListener backStackHandler) {
		add(R.anim.imitate_ios_outer_open, R.anim.imitate_ios_outer_close, layoutId, fragment, tag, rootView, backStackHandler);
	}

	/**
	 * Add Fragment with custom animation
	 */
	public void add(@AnimRes int enterAnim, @AnimRes int exitAnim, @IdRes int layoutId, Fragment fragment, @Nullable String tag,
					ViewGroup rootView) {
		add(enterAnim, exitAnim, layoutId, fragment, tag, rootView, null);
	}

	public void add(@AnimRes int enterAnim, @AnimRes int exitAnim, @IdRes int layoutId, Fragment fragment, @Nullable String tag,
					ViewGroup rootView, OnPopBackStackListener backStackHandler) {
		add(enterAnim, exitAnim, -1, -1, layoutId, fragment, tag, rootView, backStackHandler, false);
	}

	public void add(@AnimRes int enterAnim, @AnimRes int exitAnim, @AnimRes int popEnterAnim, @AnimRes int popExitAnim, @IdRes int layoutId,
					Fragment fragment, @Nullable String tag) {
		add(enterAnim, exitAnim, popEnterAnim, popExitAnim, layoutId, fragment, tag, null, null, false);
	}

	public synchronized void add(@AnimRes int enterAnim, @AnimRes int exitAnim, @AnimRes int popEnterAnim, @AnimRes int popExitAnim,
					@IdRes int layoutId, Fragment fragment, @Nullable String tag, ViewGroup rootView,
					OnPopBackStackListener backStackHandler, boolean force) {
		// Posted after 100 ms and scheduled before the throttle check, so the keyboard-hide
		// notifications go out even when this add is ignored.
		MainThread.runDelay(new Runnable() {
			@Override
			public void run() {
				AFFacade.get().sendUINotification("CHAT_UI_HIDE_KEYBOARD");
				AFFacade.get().sendUINotification("SETTING_UI_HIDE_KEYBOARD");
			}
		}, 100);
		LogUtils.d("AFFragmentHelper add: " + tag + " on layer-" + getLayerId(tag));
		// Ignore repeated adds on the same layer within 300 ms unless forced
		if (_timeMap.containsKey(getLayerId(tag)) && !force) {
			LogUtils.d("AFFragmentHelper time: " + (System.currentTimeMillis() - _timeMap.get(getLayerId(tag))));
			// Example: last accepted add on layer 1 at t=1000 ms and a new one at t=1250 gives 250
			// < 300, so it returns without changing any state; at t=1300 it goes ahead. Only
			// accepted adds move the timestamp.
			if (System.currentTimeMillis() - _timeMap.get(getLayerId(tag)) < 300) {
				return;
			}
		}
		_timeMap.put(getLayerId(tag), System.currentTimeMillis());
		// Runs before the stack check, so a re-shown tag keeps its own fragment while other
		// fragments on its layer are removed.
		rectifyFragments(tag);
		// A stacked tag is not added again; only its listener's onReshow runs and the fragment
		// argument is unused.
		if (_backStack.containsKey(tag) && !force) {
			_backStack.get(tag).onReshow();
		} else {
			// A forced add of a stacked tag first drops the old fragment and entry, so the new
			// entry goes to the end of the insertion order and becomes the top.
			if (force && _backStack.containsKey(tag)) {
				removeFragment(tag);
			}
			FragmentActivity fragmentActivity = (FragmentActivity) AFFacade.getActivity();
			FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
			if (popEnterAnim != -1 && popExitAnim != -1) {
				ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
			} else {
				ft.setCustomAnimations(enterAnim, exitAnim);
			}
			ft.add(layoutId, fragment, tag);
			ft.commitAllowingStateLoss();
			// rootView is the view underneath, moved with the inner-close animation while the new
			// fragment enters.
			if (rootView != null) {
				Animation translateAnim = AnimationUtils.loadAnimation(AFFacade.getContext(), R.anim.imitate_ios_inner_close);
				rootView.startAnimation(translateAnim);
			}
			if (backStackHandler != null) {
				_backStack.put(tag, backStackHandler);
			} else {
				_backStack.put(tag, new OnPopBackStackListener() {
					@Override
					public void onReshow() {
					}

					@Override
					public void onPopBackStack() {
					}
				});
			}
		}
	}
	
	public void forceAdd(@AnimRes int enterAnim, @AnimRes int exitAnim, @IdRes int layoutId, Fragment fragment, @Nullable String tag, ViewGroup rootView) {
		add(enterAnim, exitAnim, -1, -1, layoutId, fragment, tag, rootView, null, true);
	}

	/**
	 * Cancel current Fragment (without animation)
	 */
	public void cancel(@Nullable String tag) {
		cancel(tag, false, null, null, null);
	}

	public void cancel(@Nullable String tag, boolean isAnimation, View rootView, View pagerContainer) {
		cancel(tag, isAnimation, rootView, pagerContainer, null);
	}

	/**
	 * Cancel current Fragment (optionally with animation)
	 */
	public void cancel(@Nullable String tag, boolean isAnimation, View rootView, View pagerContainer, AFSlipRightHelper slipRightHelper) {
		if (isAnimation) {
			cancel(R.anim.imitate_ios_outer_close, R.anim.imitate_ios_inner_open, tag, rootView, pagerContainer, slipRightHelper);
		} else {
			cancel(-1, -1, tag, rootView, pagerContainer, slipRightHelper);
		}
	}

	/**
	 * Use when Fragment has no specific rootView
	 */
	public void cancel(@AnimRes int popExitAnim, @Nullable String tag) {
		FragmentActivity fragmentActivity = (FragmentActivity) AFFacade.getActivity();
		Fragment target = fragmentActivity.getSupportFragmentManager().findFragmentByTag(tag);
		View rootView = null;
		if (target != null) {
			rootView = target.getView();
		}
		cancel(popExitAnim, -1, tag, rootView, null, null);
	}

	/**
	 * Use when Fragment has specific rootView
	 */
	public synchronized void cancel(@AnimRes int popExitAnim, @AnimRes int popEnterAnim, @Nullable String tag, View rootView, View pagerContainer,
					AFSlipRightHelper slipRightHelper) {
		LogUtils.d("AFFragmentHelper cancel: " + tag);
		if (_backStack.containsKey(tag)) {
			FragmentActivity fragmentActivity = (FragmentActivity) AFFacade.getActivity();
			Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment != null) {
				if (slipRightHelper != null) {
					slipRightHelper.remove();
				}
				FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
				ft.remove(fragment);
				ft.commitAllowingStateLoss();
			}
			if (rootView != null && popExitAnim != -1) {
				Animation translationAnim = AnimationUtils.loadAnimation(AFFacade.getContext(), popExitAnim);
				rootView.startAnimation(translationAnim);
			}
			if (pagerContainer != null && popEnterAnim != -1) {
				Animation translationAnim1 = AnimationUtils.loadAnimation(AFFacade.getContext(), popEnterAnim);
				pagerContainer.startAnimation(translationAnim1);
			}
		}
		// Runs before the tag is removed: with entries A, B, C and tag C, the list is [A, B, C]
		// and index size-2 picks B to reshow. The pick is by position, so it is the second-to-last
		// entry even when tag is not the top.
		if (_backStack.size() > 1) {
			ArrayList<OnPopBackStackListener> listeners = new ArrayList<OnPopBackStackListener>(_backStack.values());
			OnPopBackStackListener listener = listeners.get(listeners.size() - 2);
			listener.onReshow();
		}
		if (_backStack.containsKey(tag)) {
			_backStack.remove(tag);
		}
		AFFacade.get().removeMediator(tag);
	}

	/**
	 * Drops the tag's entry and commits removal of its fragment if the manager has one; unlike
	 * cancel, it notifies no listener and removes no mediator.
	 */
	public void removeFragment(String tag) {
		FragmentActivity fragmentActivity = (FragmentActivity) AFFacade.getActivity();
		Fragment target = fragmentActivity.getSupportFragmentManager().findFragmentByTag(tag);
		if (_backStack.containsKey(tag) || target != null) {
			LogUtils.d("AFFragmentHelper removeFragment: " + tag);
		}
		if (_backStack.containsKey(tag)) {
			_backStack.remove(tag);
		}
		if (target != null) {
			FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
			ft.remove(target);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Notify the top Fragment's listener to pop back
	 * 
	 * @return whether the back stack was not empty
	 */
	public boolean popBackStack() {
		boolean isSuccess = false;
		if (_backStack.size() > 0) {
			isSuccess = true;
			LogUtils.d("AFFragmentHelper popBackStack");
			// The entry stays in _backStack; what happens next is left to the top listener's
			// onPopBackStack.
			ArrayList<OnPopBackStackListener> listeners = new ArrayList<OnPopBackStackListener>(_backStack.values());
			OnPopBackStackListener listener = listeners.get(listeners.size() - 1);
			listener.onPopBackStack();
		}
		return isSuccess;
	}
}
