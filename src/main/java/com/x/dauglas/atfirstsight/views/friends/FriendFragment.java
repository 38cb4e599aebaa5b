/*
 * Shows the friend list page inside a home pager. It switches between an empty-state layout and a
 * swipeable list, and it rebuilds the list adapter whenever FriendViewer passes in fresh friend
 * data. Taps on list items are routed to the home fragment. While the fragment is resumed, a
 * FriendViewer mediator is registered with AFFacade, and onDestroy removes it by name. bind must
 * be called first, because the click handlers and notifyDataChanged all go through the stored
 * HomeFragment. Touches on the surrounding ViewPager reach the list only after
 * registerOnTouchEvent has been called and lockTouch(true) is set.
 */
package com.x.dauglas.atfirstsight.views.friends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.views.fragments.HomeFragment;

import java.util.List;

public class FriendFragment extends Fragment {
    // -------------------------------------------------------------------------------------------------------
    // member variables
    // -------------------------------------------------------------------------------------------------------
    @ViewInject(R.id.friend_layout_empty) private RelativeLayout _layoutFriendEmpty;
    @ViewInject(R.id.friend_list_swipe) private SwipeListView _swipeListView;
    private AFFriendSwipeListViewAdapter _adapterFriend;
    private HomeFragment _homeFragment;
    /**
     * Gate for the pager touch listener; it starts false, so no touch is forwarded until
     * lockTouch(true) is called.
     */
    private boolean _touchable;

    // -------------------------------------------------------------------------------------------------------
    // public methods
    // -------------------------------------------------------------------------------------------------------
    public Fragment bind(HomeFragment home) { _homeFragment = home; return this; }

    // -------------------------------------------------------------------------------------------------------
    // fragment lifecycle
    // -------------------------------------------------------------------------------------------------------
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewpager_friend, container, false);
        // The list is looked up directly here; ViewUtils.inject then fills the @ViewInject fields
        // and wires the @OnClick handlers to views in this root.
        _swipeListView = (SwipeListView) (rootView.findViewById(R.id.friend_list_swipe));
        ViewUtils.inject(this, rootView);
        return rootView;
    }
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override public void onResume() {
        super.onResume();
        // A new FriendViewer is created on each resume; it holds this fragment and forwards friend
        // notifications to it.
        AFFacade.get().registerMediator(new FriendViewer(this));
    }
    @Override public void onDestroy() {
        super.onDestroy();
        AFFacade.get().removeMediator(FriendViewer.NAME);
    }

    // -------------------------------------------------------------------------------------------------------
    // view events
    // -------------------------------------------------------------------------------------------------------
    @OnClick(R.id.btnStartSeeking) public void onSeekingClicked(View v) {_homeFragment.startSeekingWhenFriend();}
    /**
     * Turns off touch forwarding before leaving, so later pager touches are no longer redirected
     * to the list.
     */
    @OnClick(R.id.friend_btn_home) public void onHomeClick(View v) {lockTouch(false); _homeFragment.openSeek();}

    // -------------------------------------------------------------------------------------------------------
    // internal operations
    // -------------------------------------------------------------------------------------------------------
    public void notifyDataChanged(List<AFEntityFriend> friends) {
        // A null list leaves the current views and adapter untouched. An empty list shows the
        // empty layout and clears the pager's touch listener, but it still gets a fresh adapter
        // below.
        if (friends == null) return;
        else if (!friends.isEmpty()) {_layoutFriendEmpty.setVisibility(View.GONE); _swipeListView.setVisibility(View.VISIBLE);}
        else {_layoutFriendEmpty.setVisibility(View.VISIBLE); _swipeListView.setVisibility(View.GONE); removeOnTouchEvent(_homeFragment.getViewPager());}
        // The adapter is rebuilt on every call rather than updated, so the root view, parent pager
        // and listener are all set again each time.
        _adapterFriend = new AFFriendSwipeListViewAdapter(AFFacade.getActivity(), friends, _swipeListView);
        _adapterFriend.setRootView(_homeFragment.getRootView());
        _swipeListView.setAdapter(_adapterFriend);
        _swipeListView.setParentViewPager(_homeFragment.getViewPager());
        _swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            // A tap on the front of a row selects the friend at that position in AFFriendData,
            // then asks the home fragment to open a session.
            @Override public void onClickFrontView(int position) {final AFFriendData proxyFriend = AFFacade.getFriendData(); proxyFriend.select(position); _homeFragment.openSession();}
            @Override public void onClickBackView(int position) {_swipeListView.closeAnimate(position);}
            @Override public void onMove(int position, float x) {LogUtils.v(String.format("move %d, %f", position, x));}
        });
        LogUtils.i("notify Friend Changed");
    }
    /**
     * Only redraws the existing adapter without touching the list; does nothing before the first
     * notifyDataChanged.
     */
    public void notifyNotificationChanged() {if (_adapterFriend != null) {_adapterFriend.notifyDataSetChanged();}}
    public void notifyReset() {if (_swipeListView != null) _swipeListView.setEnabled(true);}
    public void closeOpenedItems() {if (_swipeListView != null) _swipeListView.closeOpenedItems();}
    public void registerOnTouchEvent(ViewPager pager) {
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent motionEvent) {
                if (_touchable) {
                    int[] location = new int[2];
                    _swipeListView.getLocationOnScreen(location);
                    // Compares screen coordinates. With the list's top at y=200, a touch at
                    // rawY=150 falls above it, is not forwarded, and is left to the pager. A touch
                    // at rawY=250 goes to the visible list and is consumed by returning true.
                    if ((int) motionEvent.getRawY() < location[1]) LogUtils.v("AFS SwipeListView: pager.setOnTouchListener actionbar onTouched, dispatch stopped");
                    else if (_swipeListView != null && _swipeListView.getVisibility() == View.VISIBLE) {_swipeListView.dispatchTouchEvent(motionEvent); return true;}
                }
                return false;
            }
        });
    }
    /**
     * Clears any listener set by registerOnTouchEvent.
     */
    public void removeOnTouchEvent(ViewPager pager) {pager.setOnTouchListener(null);}
    public void lockTouch(boolean touchable) {_touchable = touchable;}
    public void hide() {_swipeListView.setVisibility(View.GONE);}
}
