/*
 * Hosts the main three-page horizontal pager (settings, seek, friends), starting on the middle
 * page. onActivityCreated builds the page list and installs a page-scroll listener. The listener
 * broadcasts facade notifications and switches the friend page's touch handling each time a page
 * settles. Reflection hides the right overscroll glow and swaps in a scroller with a fixed
 * duration. onResume registers a HomeViewer mediator, which turns facade notifications into calls
 * on the notify and open methods here, and onDestroyView removes it. onResume and onPause also
 * keep the account's launch time and total launch duration up to date.
 */
package com.x.dauglas.atfirstsight.views.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.thrift.UserInfo;
import com.x.dauglas.atfirstsight.views.AFDefaultActivity;
import com.x.dauglas.atfirstsight.views.AFViewPager;
import com.x.dauglas.atfirstsight.views.chat.ChatFragment;
import com.x.dauglas.atfirstsight.views.friends.FriendFragment;
import com.x.dauglas.atfirstsight.views.seek.AFHomePagerAdapter;
import com.x.dauglas.atfirstsight.views.seek.SeekEndedFragment;
import com.x.dauglas.atfirstsight.views.seek.SeekFragment;
import com.x.dauglas.atfirstsight.views.setting.SettingFragment;
import com.x.dauglas.quickframework.utils.MainThread;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    @ViewInject(R.id.home_pager)
    private AFViewPager                 _pager;
    private RelativeLayout              _root;
    /**
     * onActivityCreated fills this in a fixed order: 0 settings, 1 seek, 2 friends, and each cast
     * by index below depends on that order.
     */
    private List<Fragment>              _fragments  = new ArrayList<>();
    private AFHomePagerAdapter          _adapter;
    /**
     * Taken from the pager by reflection; it stays null if the lookup throws, and the scroll
     * listener then skips the glow reset.
     */
    private EdgeEffectCompat            _rightEdge;
    /**
     * Created by notifyLogoutStart and cancelled by either notifyLogoutEnd or notifyLogoutFailed.
     */
    private ProgressDialog              _progress;
    private AlertDialog                 _dialog;

    public HomeFragment() {
        super();
    }

    public static void show() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        // Replaces whatever sits in default_fragment_1 with a fresh instance tagged "HomeViewer".
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.default_fragment_1, new HomeFragment(), "HomeViewer")
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so openSession can lay the chat over it and getRootView can hand it out.
        _root = (RelativeLayout) inflater.inflate(R.layout.fragment_home_root, container, false);
        return _root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewUtils.inject(this, getActivity());
        LogUtils.v("home onActivityCreated");
        // Clearing first means a second onActivityCreated, for example after the view is rebuilt,
        // replaces the three pages instead of appending three more.
        _fragments.clear();
        _fragments.add((new SettingFragment()).bind(this));
        _fragments.add((new SeekFragment()).bind(this));
        _fragments.add((new FriendFragment()).bind(this));
        try {
            // getDeclaredField only searches the class it is called on, here the pager's runtime
            // class; a NoSuchFieldException lands in the catch below.
            Field field = _pager.getClass().getDeclaredField("mRightEdge");
            if (field != null) {
                field.setAccessible(true);
                _rightEdge = (EdgeEffectCompat) field.get(_pager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        _adapter = new AFHomePagerAdapter(getChildFragmentManager(), _fragments);
        _pager.setAdapter(_adapter);
        _pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (_rightEdge != null) {
                    // Finishing the effect and shrinking it to zero on every scroll callback means
                    // the right-edge overscroll glow never gets room to draw.
                    _rightEdge.finish();
                    _rightEdge.setSize(0, 0);
                }
                // After notifyLogoutEnd empties the list, this early return keeps the listener
                // from casting a missing page 2.
                if (_fragments.size() < 3) {
                    return;
                }
                final FriendFragment friend = (FriendFragment) _fragments.get(2);
                friend.closeOpenedItems();
                // A zero pixel offset means page `position` has settled fully on screen. For
                // example, landing on page 2 locks the friend page's touch and hooks it to the
                // pager, while landing on 0 or 1 unhooks it again.
                if (positionOffsetPixels == 0) {
                    switch (position) {
                        case 0:
                            AFFacade.get().sendNotification("Setting_Ui_Refresh");
                            AFFacade.get().sendNotification("Setting_Ui_Register");
                            notifySettingInputCancel();
                            friend.removeOnTouchEvent(_pager);
                            break;
                        case 1:
                            AFFacade.get().sendNotification("Setting_Ui_Clear");
                            friend.removeOnTouchEvent(_pager);
                            break;
                        case 2:
                            friend.lockTouch(true);
                            friend.registerOnTouchEvent(_pager);
                            break;
                    }
                } else if (positionOffsetPixels > 0) {
                    // A nonzero offset with position 1 means the view sits between seek and
                    // friends. If the current item is still 2, the user is dragging back from
                    // friends, so friend touch is unlocked for the drag.
                    switch (position) {
                        case 1:
                            if (_pager.getCurrentItem() == 2) {
                                friend.lockTouch(false);
                            }
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens on the seek page with no animation.
        _pager.setCurrentItem(1, false);
        // With three pages, a limit of two keeps both other pages alive from any position, so no
        // page is ever torn down while switching.
        _pager.setOffscreenPageLimit(2);
        try {
            FixedSpeedScroller scroller = new FixedSpeedScroller(AFFacade.getContext(), new AccelerateDecelerateInterpolator());
            Field mScroller;
            // mScroller is declared on ViewPager itself, so the lookup uses ViewPager.class rather
            // than the subclass. If it fails, the error is logged and the pager keeps its own
            // scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(_pager, scroller);
        } catch (Exception e) {
            LogUtils.v(" " + e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.v("home onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.v("home onResume");
        // Registering on every resume makes the notify methods reachable while this fragment is in
        // the foreground; the matching removal is in onDestroyView.
        HomeViewer.register(this);
        AFFacade.get().sendNotification("stat_launch");
        AFAccountData accounts = AFFacade.getAccountData();
        // Marks the start of this foreground period, which onPause measures from.
        accounts.setLaunchTime(System.currentTimeMillis());
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.v("home onPause");
        AFFacade.get().sendNotification("update_last_enter_background_time");
        AFAccountData accounts = AFFacade.getAccountData();
        // Adds the time since the last resume to the running total. For example, resumed at 10,000
        // ms and paused at 25,000 ms adds 15,000 ms.
        accounts.setLaunchDuration(accounts.getLaunchDuration()
                + (System.currentTimeMillis() - accounts.getLaunchTime()));

    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.v("home onStop");
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        LogUtils.d("home onDestroyView");
        // After this, notifications listed by HomeViewer no longer reach this fragment.
        HomeViewer.remove();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("home onDestroy");
    }

    public void openSeek() {
        _pager.setCurrentItem(1, true);
    }

    public void openSetting() {
        _pager.setCurrentItem(0, true);
    }

    public void openFriend() {
        _pager.setCurrentItem(2, true);
    }

    public void openSession() {
        // Jumps to the friends page without animation, and only if it is not already shown, before
        // the chat is laid over the root view.
        if (_pager.getCurrentItem() != 2) {
            _pager.setCurrentItem(2, false);
        }
        ChatFragment.show(_root);
    }

    public void notifySettingInputCancel() {
        if (!_fragments.isEmpty()) {
            SettingFragment setting = (SettingFragment) _fragments.get(0);
            if (setting != null) {
                setting.notifyInputCancel();
            }
        }
    }

    public void notifySettingInputDone() {
        if (!_fragments.isEmpty()) {
            SettingFragment setting = (SettingFragment) _fragments.get(0);
            if (setting != null) {
                setting.notifyInputDone();
            }
        }
    }

    public void notifySettingFacebookAlbumCompleted() {
        SettingFragment setting = (SettingFragment) _fragments.get(0);
        if (setting != null) {
            setting.notifyFacebookAlbumCompleted();
        }
    }

    public void notifySettingFacebookAlbumFailure() {
        SettingFragment setting = (SettingFragment) _fragments.get(0);
        if (setting != null) {
            setting.notifyFacebookAlbumFailure();
        }
    }

    public void notifySettingFacebookEmpty() {
        SettingFragment setting = (SettingFragment) _fragments.get(0);
        if (setting != null) {
            setting.notifyFacebookEmpty();
        }
    }

    public void notifyProfileChanged() {
        SettingFragment setting = (SettingFragment) _fragments.get(0);
        if (setting != null) {
            setting.notifyProfileChanged();
        }
    }

    public void notifyProfileFailed() {
        SettingFragment setting = (SettingFragment) _fragments.get(0);
        if (setting != null) {
            setting.notifyProfileFailed();
        }
    }

    public void notifyRejectedThanSendMessage() {
        RoomData room = AFFacade.getRoomData();
        AFFriendData data = AFFacade.getFriendData();
        final UserInfo target = room.getTargetInfo();
        // Selects the room's current target as the active friend so that the chat opened below
        // addresses that user.
        data.select(target.getUid());
        SeekEndedFragment.cancel();
        // Both delays start together, so the chat opens at 400 ms and the keyboard request follows
        // about 600 ms later, at 1000 ms.
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                openSession();
            }
        }, 400);
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                AFFacade.get().sendUINotification("CHAT_UI_SHOW_KEYBOARD");
            }
        }, 1000);
    }

    public void startSeekingWhenFriend() {
        _pager.setCurrentItem(1, true);
        // Turns off page flipping once the animated move to the seek page has been started.
        _pager.setCanFlipping(false);
        // The 400 ms wait matches FixedSpeedScroller's default duration. Afterwards the seek
        // toggle is checked and the seek page's click handler runs as if the user had tapped it.
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                SeekFragment seek = (SeekFragment) _fragments.get(1);
                if (seek != null) {
                     ToggleButton btn = (ToggleButton) getActivity().findViewById(R.id.seek_button_seek);
                     btn.setChecked(true);
                    seek.onSeekClick(btn);
                }
            }
        }, 400);
    }

    public AFViewPager getViewPager() {
        return _pager;
    }

    public ViewGroup getRootView() {
        return _root;
    }

    public void notifyLogoutStart() {
        _progress = new ProgressDialog(this.getActivity());
        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progress.setIndeterminate(false);
        // The spinner can't be dismissed by the user; only notifyLogoutEnd or notifyLogoutFailed
        // closes it.
        _progress.setCancelable(false);
        _progress.show();
    }

    /**
     * Empties both the page list and the adapter. Methods that index _fragments by position need
     * onActivityCreated to refill it first. Only the two input notifiers and the page-scroll
     * listener check for an empty list.
     */
    public void notifyLogoutEnd() {
        if (_progress != null) {
            _progress.cancel();
        }
        _fragments.clear();
        _adapter.clear();
        _adapter.notifyDataSetChanged();
    }

    public void notifyLogoutFailed() {
        if (_progress != null) {
            _progress.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("Could not Connect");
        builder.setMessage("please check network.");
        // A null listener means OK only dismisses the alert.
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    public void notifyAcceptedAsyncSeek() {
        if (_dialog != null) {
            _dialog.cancel();
            // Clearing the reference means a repeated accept skips the cancel and only sends the
            // notification.
            _dialog = null;
        }
        AFFacade.get().sendNotification("home_resume_seeking");
    }

    /**
     * Forces every scroll the pager starts through this scroller to last mDuration milliseconds
     * (400 by default), whatever duration the pager asks for.
     */
    class FixedSpeedScroller extends Scroller {
        private int mDuration = 400;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is dropped, so the pager's own speed calculation has no
            // effect.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }

    }

    public void notifyWaitStart() {
        SeekFragment seek = (SeekFragment) _fragments.get(1);
        if (seek != null) {
            seek.notifyStartWaiting();
        }
    }

    public void notifyWaitStop() {
        SeekFragment seek = (SeekFragment) _fragments.get(1);
        if (seek != null) {
            seek.notifyStopWaiting();
        }
    }

    /**
     * Handles back presses. While home is visible, the first press returns to the seek page, and a
     * press made on the seek page goes to the activity's default back handling. When home is
     * hidden, nothing happens.
     */
    public void setCurrentItem() {
        if (!isHidden()) {
            if (_pager.getCurrentItem() != 1) {
                _pager.setCurrentItem(1, true);
            } else {
                AFDefaultActivity activity = (AFDefaultActivity) getActivity();
                activity.superOnBackPressed();
            }
        }
    }
}
