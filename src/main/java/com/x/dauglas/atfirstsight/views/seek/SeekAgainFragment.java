/*
 * Shows a panel whose title is the seek_ended_title_again string filled with the target's
 * nickname, and restarts seeking when it is tapped. show and cancel work through the activity's
 * rtc_ended_content container and the tag "SeekAgainViewer". Because show uses replace, this panel
 * takes the place of whatever sibling panel is in that container, which is how SeekDelayViewer
 * swaps it in after an admire is accepted. A mediator is registered on every resume and removed by
 * name on destroy.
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.quickframework.utils.MainThread;

public class SeekAgainFragment extends Fragment {

    public static void show() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.rtc_ended_content, new SeekAgainFragment(), "SeekAgainViewer")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();
    }

    public static void cancel() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("SeekAgainViewer");
        if (f != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(f)
                    .commitAllowingStateLoss();
        }
    }

    @ViewInject(R.id.seek_ended_again_title)                            private TextView _textTitle;

    public SeekAgainFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rtc_seek_ended_again, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().registerMediator(new SeekAgainViewer(this));

        // The title is set in onResume rather than once at creation, so it is rebuilt from the
        // current room data each time the fragment resumes.
        RoomData roomProfile = AFFacade.getRoomData();
        _textTitle.setText(String.format(getString(R.string.seek_ended_title_again),
            roomProfile.getTargetNickname()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AFFacade.get().removeMediator("SeekAgainViewer");
    }

    @OnClick(R.id.seek_ended_again_tap)
    public void onTapAgain(View v) {
        // Both this panel and the parent screen are removed first, and SessionUninstall and
        // WaitResume are sent before the delayed SEEK_START is even posted.
        SeekAgainFragment.cancel();
        SeekEndedFragment.cancel();

        AFFacade.get().sendNotification("SessionUninstall");
        AFFacade.get().sendNotification("WaitResume");

        // The restart is posted 500 ms later and sent asynchronously, giving the removal
        // transactions queued above time to run before seeking starts.
        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                AFFacade.get().sendAsyncNotification("SEEK_START");
            }
        }, 500);
    }

}
