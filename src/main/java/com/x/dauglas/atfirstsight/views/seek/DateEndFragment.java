/*
 * Shows the end-of-date action panel inside the seek-ended screen and turns its buttons into
 * application notifications. The static show and cancel add this fragment to, or remove it from,
 * the activity's rtc_ended_content container under the tag "DateEndViewer", and cancel finds it
 * again by that tag. The title is chosen from the room data's ended type once the activity exists,
 * and a mediator is registered on resume and removed by name on destroy.
 */
package com.x.dauglas.atfirstsight.views.seek;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.quickframework.utils.MainThread;

public class DateEndFragment extends Fragment {

    public static void show() {
        // An IllegalArgumentException while building or committing the transaction is only logged,
        // so a failed show leaves the screen without this panel instead of propagating.
        try {
            FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
            activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.rtc_ended_content, new DateEndFragment(), "DateEndViewer")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            LogUtils.e(e.getMessage());
        }
    }

    public static void cancel() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        // If no fragment carries the tag, nothing is removed, so cancel can be called more than
        // once or before show.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("DateEndViewer");
        if (f != null) {
            activity.getSupportFragmentManager()
                .beginTransaction()
                .remove(f)
                .commitAllowingStateLoss();
        }
    }

    @ViewInject(R.id.seek_ended_action_title)               private TextView _textTitle;

    public DateEndFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rtc_seek_ended_actions, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RoomData roomProfile = AFFacade.getRoomData();
        // kTIMEOUT has no statement of its own and falls through to kCLOSE, so both get the close
        // title; any other ended type keeps the layout's default text.
        switch (roomProfile.getEndedType()) {
            case kTIMEOUT:
            case kCLOSE:    _textTitle.setText(R.string.seek_ended_title_close);    break;
            case kINTERRUPT:_textTitle.setText(R.string.seek_ended_title_interrupt);    break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().registerMediator(new DateEndViewer(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AFFacade.get().removeMediator("DateEndViewer");
    }

    @OnClick(R.id.seek_ended_btn_home)
    public void onHomeButtonClicked(View v) {
        // Closing the parent screen also removes this panel, because
        // SeekEndedFragment.onDestroyView cancels every child panel.
        SeekEndedFragment.cancel();
        // The 500 ms delay lets the removal transactions, which commitAllowingStateLoss only
        // schedules, run before the notification goes out; SeekViewer answers RTC_UI_ENDED_HOME by
        // calling notifyUIReset.
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                AFFacade.get().sendNotification("RTC_UI_ENDED_HOME");
            }
        }, 500);
    }

    @OnClick(R.id.seek_ended_btn_retry)
    public void onRetryButtonClicked(View v) {
        SeekEndedFragment.cancel();
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                AFFacade.get().sendAsyncNotification("SEEK_START");
            }
        }, 500);
    }

    @OnClick(R.id.seek_ended_btn_wait)
    public void onWaitButtonClicked(View v) {
        SeekEndedFragment.cancel();
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                AFFacade.get().sendNotification("WAIT_START");
            }
        }, 500);
    }

}
