/*
 * In-call footer with hang-up, video, audio and camera-switch controls that hides itself after
 * five seconds without a tap. The hang-up button also shows the elapsed call time;
 * VideoFooterViewer updates it from time notifications and the value is copied into the stat-info
 * proxy. Each control tap restarts one java.util.Timer. When the timer fires, cancel animates the
 * footer's translationY using its own height over 300 ms and removes the fragment when the
 * animation ends. The viewer is registered on resume, which also starts the first countdown; the
 * viewer is removed and the timer cancelled when the view is destroyed.
 */
package com.x.dauglas.atfirstsight.views.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.views.common.AFAnimatoionHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.pelrilia.Pelrilia;

public class VideoFooterFragment extends Fragment implements AFRTCBaseFooter {

    public static void show(){
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.flip_btt_open, R.anim.flip_btt_close)
                .replace(R.id.rtc_main_body_bottom,new VideoFooterFragment(),VideoFooterViewer.NAME)
                .commitAllowingStateLoss();
    }

    public static void cancel(){
        // This acts only while the viewer is registered, that is between onResume and
        // onDestroyView.
        if(AFFacade.get().hasMediator(VideoFooterViewer.NAME)){
            final FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
            final VideoFooterFragment fragment = (VideoFooterFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(VideoFooterViewer.NAME);

            // If the exit animation is already running, the call does nothing. This stops a timer
            // expiry and a hang-up tap from starting two animations or two removals.
            if ((fragment != null)
                    && ((fragment._animatorHelper == null) || (!fragment._animatorHelper.isRunning()))) {
                // translationY animates using the footer's own height as its value; for a footer
                // 180 pixels tall that value is 180. The duration is 300 ms.
                fragment._animatorHelper = new AFAnimatoionHelper(
                        fragment._root
                        , "translationY"
                        , fragment._root.getHeight()
                        , 300L);
                fragment._animatorHelper.setOnAnimationEndListener(new AFAnimatoionHelper.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        // The fragment is removed only after the animation, so the slide stays
                        // visible. Removal triggers onDestroyView, which drops the viewer and the
                        // timer.
                        activity.getSupportFragmentManager().beginTransaction()
                                .remove(fragment)
                                .commitAllowingStateLoss();
                    }
                });
                fragment._animatorHelper.start();
            }
        }
    }

    @ViewInject(R.id.webrtc_session_btn_hangup)  private Button _btnHangup;
    @ViewInject(R.id.webrtc_session_checkbox_video) private CheckBox _toggleVideo;
    @ViewInject(R.id.webrtc_session_checkbox_audio) private CheckBox _toggleAudio;
    @ViewInject(R.id.webrtc_session_btn_change) private CheckBox _toggleCamera;
    /**
     * _timer is the pending auto-hide countdown, or null when none is pending.
     */
    private Timer _timer;
    /**
     * cancel checks _animatorHelper to avoid starting an exit animation that overlaps one in
     * progress.
     */
    private AFAnimatoionHelper _animatorHelper;
    /**
     * _root is kept so that the static cancel can animate the view and read its height.
     */
    private View _root;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _root = inflater.inflate(R.layout.rtc_video_footer, container, false);
        ViewUtils.inject(this, _root);

        AFSessionRoom session = AFFacade.getSessionRoom();
        // The label starts from the session's elapsed time and shows it until the first time
        // notification arrives.
        _btnHangup.setText(AFCommonUtils.getStringFromSystemMillis(session.getElapse()));
        _toggleCamera.setChecked(false);
        // The checkboxes are set from the session's state, so a footer shown again matches the
        // current audio and video settings.
        _toggleVideo.setChecked(session.isVideoEnable());
        _toggleAudio.setChecked(session.isAudioEnable());
        return _root;
    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().registerMediator(new VideoFooterViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator(VideoFooterViewer.NAME);

        if(_timer != null){
            _timer.cancel();
            _timer = null;
        }
    }

    /** 结束 */
    @OnClick(R.id.webrtc_session_btn_hangup)
    public void onTapHangup(View v){
        VideoFooterFragment.cancel();
        // "WaitResume" is sent synchronously while the footer starts sliding away;
        // "SESSION_HANGUP" is sent asynchronously afterward.
        AFFacade.get().sendNotification("WaitResume");
        AFFacade.get().sendAsyncNotification("SESSION_HANGUP");
    }

    /** 摄像头切换 */
    @OnClick(R.id.webrtc_session_btn_change)
    public  void onCameraChanged(View v){
        // Each control tap restarts the five-second auto-hide countdown.
        startTimer();
        Pelrilia.switchCamera();
    }

    /** 禁用麦克风 */
    @OnClick(R.id.webrtc_session_checkbox_audio)
    public void onAudioChanged(View v){
        startTimer();
        CheckBox checkBox = (CheckBox) v;
        AFSessionRoom session = AFFacade.getSessionRoom();
        session.setAudioEnable(checkBox.isChecked());
    }

    /** 禁用摄像 */
    @OnClick(R.id.webrtc_session_checkbox_video)
    public void onVideoChanged(View v){
        startTimer();
        CheckBox checkBox = (CheckBox) v;
        AFSessionRoom session = AFFacade.getSessionRoom();
        if(checkBox.isChecked()){
            // Checked creates the local view and unchecked destroys it. Then the session's video
            // flag is set to match the checkbox.
            session.createLocalView();
        }else{
            session.destroyLocalView();
        }
        session.setVideoEnable(checkBox.isChecked());
    }

    /** 时间改变 **/
    @Override
    public void notifyTimeChanged(long time){
        // _btnHangup is null before onCreateView injects the views; a time arriving then is
        // neither shown nor copied to the stat proxy.
        if(_btnHangup != null){
            _btnHangup.setText(AFCommonUtils.getStringFromSystemMillis(time));
            AFFacade.getStatInfoProxy().setElapse(time);
        }
    }

    public void startTimer() {
        // Cancelling the previous timer keeps only one countdown pending. For example, taps at 0 s
        // and 3 s hide the footer at 8 s.
        if(_timer != null){
            _timer.cancel();
            _timer = null;
        }
        _timer = new Timer(VideoFooterViewer.NAME);
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread. It discards its timer, then calls
                // cancel, which acts only if the viewer is still registered.
                _timer.cancel();
                _timer = null;
                VideoFooterFragment.cancel();
            }
        }, 5000L);
    }
}
