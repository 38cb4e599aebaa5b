/*
 * Shows a "not found" screen in a fragment slot with a flip animation, with share, home, retry and
 * wait buttons. While resumed, it registers a SeekNotFoundViewer mediator, which makes the share
 * button clickable again, and it disables the home UI. onDestroyView undoes this: it removes the
 * mediator, re-enables the home UI and drops the fragment from the helper. The fragment and the
 * mediator are both keyed by SeekNotFoundViewer.NAME. Each navigation button closes the fragment
 * first and sends its follow-up notifications after a short delay.
 */
package com.x.dauglas.atfirstsight.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.views.setting.MenuFragment;
import com.x.dauglas.quickframework.utils.MainThread;

public class SeekNotFoundFragment extends Fragment {

    /**
     * Blocks repeated share taps: cleared on the first share and set back only through
     * setClickable, which the mediator calls on "setting_runnable_reset".
     */
    private boolean _isClickable = true;

    public SeekNotFoundFragment() {
        // Required empty public constructor
    }

    public static void show() {
        // The fragment is tagged with SeekNotFoundViewer.NAME, so cancel and onDestroyView find it
        // by the same key the mediator uses.
        AFFacade.getFragmentHelper().replace(R.anim.flip_rtl_open, R.anim.flip_rtl_close, R.id.default_fragment_2, new SeekNotFoundFragment(), SeekNotFoundViewer.NAME);
    }

    public static void cancel() {
        AFFacade.getFragmentHelper().cancel(R.anim.flip_rtl_close, SeekNotFoundViewer.NAME);
    }

    public void setClickable(boolean clickable) {
        _isClickable = clickable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_webrtc_session_not_found, container, false);
        // Binds the @OnClick methods below to views in the inflated layout; without this call none
        // of the buttons respond.
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A mediator is registered on each resume; it is removed by name only in onDestroyView.
        AFFacade.get().registerMediator(new SeekNotFoundViewer(this));
        AFFacade.get().sendUINotification("HOME_UI_DISABLE");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator(SeekNotFoundViewer.NAME);
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment(SeekNotFoundViewer.NAME);
    }

    @OnClick(R.id.webrtc_session_not_found_share)
    public void onShareButtonClicked(View v) {
        if (_isClickable) {
            _isClickable = false;
            MenuFragment.spreadTheLove();
        }
    }

    @OnClick(R.id.webrtc_session_not_found_back)
    public void onHomeButtonClicked(View v) {
        cancel();
        // The notification goes out 500 ms after cancel has started the closing animation.
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                AFFacade.get().sendNotification("RTC_UI_ENDED_HOME");
            }
        }, 500);
    }

    @OnClick(R.id.webrtc_session_not_found_retry)
    public void onRetryButtonClicked(View v) {
        cancel();
        // Retry ends the session UI and then starts a new seek asynchronously, 300 ms after
        // cancel.
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                AFFacade.get().sendNotification("RTC_UI_ENDED_RETRY");
                AFFacade.get().sendAsyncNotification("SEEK_START");
            }
        }, 300);
    }

    @OnClick(R.id.webrtc_session_not_tount_wait)
    public void onWaitButtonClicked(View v) {
        cancel();
        // Wait ends the session UI and then starts waiting, both synchronously, 300 ms after
        // cancel.
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                AFFacade.get().sendNotification("RTC_UI_ENDED_WAIT");
                AFFacade.get().sendNotification("WAIT_START");
            }
        }, 300);
    }
}
