/*
 * Shows the timeout panel in which the user either admires the other person or skips. The title is
 * filled in onActivityCreated with a pronoun taken from the target's gender. Admire disables both
 * buttons and sends SEEK_ADMIRE asynchronously; the SeekDelayViewer registered on resume answers a
 * failure by calling notifyAdmireFailure, and a success by opening chat or replacing this panel
 * with SeekAgainFragment. Skip closes this panel and the parent screen, sends two notifications
 * and moves the state handler to idle.
 */
package com.x.dauglas.atfirstsight.views.seek;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.atfirstsight.thrift.UserInfo;

public class SeekDelayFragment extends Fragment {

    public static void show() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.rtc_ended_content, new SeekDelayFragment(), "SeekDelayViewer")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();
    }

    public static void cancel() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("SeekDelayViewer");
        if (f != null) {
            activity.getSupportFragmentManager()
                .beginTransaction()
                .remove(f)
                .commitAllowingStateLoss();
        }
    }

    /**
     * These fields are only set by ViewUtils.inject in onCreateView, so the click handlers and
     * notifyAdmireFailure depend on the view already having been created.
     */
    @ViewInject(R.id.seek_ended_delay_title)                            private TextView _textTitle;
    @ViewInject(R.id.seek_ended_delay_admire)                           private Button _btnAdmire;
    @ViewInject(R.id.seek_ended_delay_skip)                             private Button _btnSkip;

    public SeekDelayFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rtc_seek_ended_delay, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String title;
        // Fallback kept when there is no target info or the gender is neither case: gender 1 gives
        // "him", 2 gives "her", and 0 leaves "her/him".
        String gender = "her/him";

        RoomData roomProfile = AFFacade.getRoomData();
        UserInfo targetInfo = roomProfile.getTargetInfo();
        if (targetInfo != null) {
            switch (targetInfo.getGender()) {
                case 1:     gender = "him"; break;
                case 2:     gender = "her"; break;
            }
        }
        // The pronoun is placed into the seek_ended_title_timeout string by String.format, so that
        // string must take one string argument.
        title = String.format(getString(R.string.seek_ended_title_timeout), gender);
        _textTitle.setText(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().registerMediator(new SeekDelayViewer(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AFFacade.get().removeMediator(SeekDelayViewer.NAME);
    }

    @OnClick(R.id.seek_ended_delay_skip)
    public void onTapSkip(View v) {
        // Unlike the other panels, skip sends its notifications at once with no delay, in the
        // order SEEK_SKIP, WaitResume, then the switch to a new AFIdleHandler.
        SeekDelayFragment.cancel();
        SeekEndedFragment.cancel();

        AFFacade.get().sendNotification("SEEK_SKIP");
        AFFacade.get().sendNotification("WaitResume");
        AFStateHandler.changeTo( new AFIdleHandler() );
    }

    @OnClick(R.id.seek_ended_delay_admire)
    public void onTapAdmire(View v) {
        // Disabling both buttons stops a second admire or a skip from being sent while this admire
        // is pending; only notifyAdmireFailure turns them back on, and on success the panel is
        // replaced or closed instead.
        _btnAdmire.setEnabled(false);
        _btnSkip.setEnabled(false);

        // The true passed with SEEK_ADMIRE travels as the notification body to whichever command
        // handles it.
        AFFacade.get().sendAsyncNotification("SEEK_ADMIRE", true);
    }

    /**
     * Both admire and skip are re-enabled after a failure.
     */
    public void notifyAdmireFailure() {
        _btnAdmire.setEnabled(true);
        _btnSkip.setEnabled(true);
    }

}
