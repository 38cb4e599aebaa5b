/*
 * Shows a header in the top slot of the call screen with the call target's nickname, and ties its
 * lifetime to a VideoCallHeaderViewer mediator. show and cancel treat that mediator's presence as
 * the flag for whether the header is up: show adds the fragment only when the mediator is absent,
 * and cancel removes it only when the mediator is present. The fragment registers the mediator in
 * onResume and removes it in onDestroyView.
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

public class VideoCallHeaderFragment extends Fragment{

    public static void show() {
        if (!AFFacade.get().hasMediator(VideoCallHeaderViewer.NAME)) {
            FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
            // The mediator NAME is used as the fragment tag so cancel can find it.
            // commitAllowingStateLoss commits even after the activity has saved its state; such a
            // transaction is not restored if the activity is recreated.
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.flip_ttb_open, R.anim.flip_ttb_close)
                    .replace(R.id.rtc_main_body_top
                            , new VideoCallHeaderFragment(), VideoCallHeaderViewer.NAME)
                    .commitAllowingStateLoss();
        }
    }

    public static void cancel() {
        if (AFFacade.get().hasMediator(VideoCallHeaderViewer.NAME)) {
            FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
            Fragment fragment = activity.getSupportFragmentManager()
                    .findFragmentByTag(VideoCallHeaderViewer.NAME);
            // findFragmentByTag returns null when no fragment carries the tag, and then nothing is
            // removed.
            if (fragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    @ViewInject(R.id.rtc_video_header_text)
    private TextView _textTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rtc_call_in_header, container, false);
        // inject fills the @ViewInject field _textTitle from root, and this must happen before
        // onActivityCreated writes to it.
        ViewUtils.inject(this,root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getRoomData and getTargetInfo must return non-null by the time the activity is created,
        // or the nickname lookup throws.
        RoomData profile = AFFacade.getRoomData();
        UserInfo info = profile.getTargetInfo();
        _textTitle.setText(info.getNickname());
    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().registerMediator(new VideoCallHeaderViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the mediator by name makes the next show call add the header again.
        AFFacade.get().removeMediator(VideoCallHeaderViewer.NAME);
    }
}
