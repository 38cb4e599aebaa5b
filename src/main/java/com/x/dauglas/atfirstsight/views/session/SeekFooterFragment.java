/*
 * Shows the like/skip footer at the bottom of a seek session, animates it away, and sends the
 * user's choice out as facade notifications. show() and cancel() are static entry points that find
 * the fragment through the SeekFooterViewer.NAME tag, while the fragment registers a
 * SeekFooterViewer in onResume and removes it in onDestroyView. cancel() checks for that mediator
 * first, so it only acts between resume and view destruction. Results come back through the viewer
 * as the notify methods.
 */
package com.x.dauglas.atfirstsight.views.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.views.common.AFAnimatoionHelper;

public class SeekFooterFragment extends Fragment {

    /**
     * Holds the exit animation while it runs; cancel uses it to avoid starting a second one.
     */
    private AFAnimatoionHelper _animatorHelper;

    @ViewInject(R.id.rtc_seek_footer_btn_admire)
    private View _btnLIKE;

    @ViewInject(R.id.rtc_seek_footer_btn_skip)
    private View _btnDISLIKE;

    @ViewInject(R.id.rtc_seek_footer_btn_skip_layout)
    private View _skipLayout;

    @ViewInject(R.id.rtc_seek_footer_btn_space_1)
    private View _space;


    private View _root;

    /**
     * Each call replaces whatever sits in rtc_main_body_bottom with a new instance tagged
     * SeekFooterViewer.NAME, the tag cancel searches for.
     */
    public static void show() {
        LogUtils.d("SeekFooterFragment show");
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.flip_btt_open, R.anim.flip_btt_close);
        transaction.replace(R.id.rtc_main_body_bottom, new SeekFooterFragment(), SeekFooterViewer.NAME);
        transaction.commit();
    }

    public static void cancel() {
        final AFFacade facade = AFFacade.get();
        if (facade.hasMediator(SeekFooterViewer.NAME)) {
            final FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
            final SeekFooterFragment fragment = (SeekFooterFragment) activity.getSupportFragmentManager().findFragmentByTag(SeekFooterViewer.NAME);
            if (null != fragment) {
                // Repeated cancel calls during the slide are ignored, so only one animation and
                // one removal run.
                if (null == fragment._animatorHelper || !fragment._animatorHelper.isRunning()) {
                    // slide the footer out downwards, then remove the fragment
                    fragment._animatorHelper = new AFAnimatoionHelper(fragment._root, "translationY", fragment._root.getHeight(), 300);
                    fragment._animatorHelper.setOnAnimationEndListener(new AFAnimatoionHelper.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            // commitAllowingStateLoss lets the removal go through even if the
                            // activity state was already saved when the animation ends.
                            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                        }
                    });
                    fragment._animatorHelper.start();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _root = inflater.inflate(R.layout.fragment_webrtc_match_footer, container, false);

        return _root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the @ViewInject fields; it must run before the room check below touches _btnLIKE.
        ViewUtils.inject(this, getActivity());

        AFSessionRoom room = AFFacade.getSessionRoom();
        if (null != room) {
            // If this user already liked the room's target, the like button starts disabled and
            // the skip controls are hidden.
            _btnLIKE.setEnabled(!room.isAdmireTarget());
            if (room.isAdmireTarget()) {
                notifyAdmireOkay();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AFFacade.get().registerMediator(new SeekFooterViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AFFacade.get().removeMediator(SeekFooterViewer.NAME);
        LogUtils.v("seek session footer: destroy");
    }

    @OnClick(R.id.rtc_seek_footer_btn_admire)
    public void onTapAdmire(View v) {
        // Disabled at once so a second tap cannot send another request; notifyAdmireFailure turns
        // it back on.
        _btnLIKE.setEnabled(false);
        AFFacade.get().sendAsyncNotification("SEEK_ADMIRE", Boolean.valueOf(false));
    }

    @OnClick(R.id.rtc_seek_footer_btn_skip)
    public void onTapSkip(View v) {
        // Skipping asks for the next match asynchronously, sends WaitResume and moves the app
        // state to idle without waiting for the skip result.
        AFFacade.get().sendAsyncNotification("SEEK_SKIP");
        AFFacade.get().sendNotification("WaitResume");
        AFStateHandler.changeTo(new AFIdleHandler());
    }

    /**
     * After a successful like, the skip button and its spacer are removed from the layout so the
     * like button remains alone.
     */
    public void notifyAdmireOkay() {
        _skipLayout.setVisibility(View.GONE);
        _space.setVisibility(View.GONE);
    }

    public void notifyAdmireFailure() {
        _btnLIKE.setEnabled(true);
    }

    public void notifyPassOkay() {

    }

    public void notifyPassFailed() {
        Toast.makeText(getActivity(), "skip failed, please check network.", Toast.LENGTH_LONG).show();
    }
}
