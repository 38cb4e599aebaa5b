/*
 * Bottom-slot controls for an outgoing video call: microphone and camera toggles and a hang-up
 * button that starts disabled. The fragment registers VideoCallOutFooterViewer on resume and
 * removes it when its view is destroyed. When "casedisend" arrives, the viewer enables hang-up
 * through notifyCallSendOkay. Pressing hang-up sets the state handler to idle and removes this
 * footer and the main body. It also sends "UiCallHeaderCancel" synchronously, then sends
 * "CallOutCancel" and "SessionUninstall" asynchronously.
 */
package com.x.dauglas.atfirstsight.views.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFIdleHandler;
import com.x.dauglas.atfirstsight.main.controller.handlers.state.AFStateHandler;

import org.pelrilia.Pelrilia;

public class VideoCallOutFooterFragment extends Fragment{

    /**
     * Unlike the header's show, this has no mediator guard, so each call replaces the bottom slot
     * with a new instance.
     */
    public static void show() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.flip_btt_open, R.anim.flip_btt_close)
                .replace(R.id.rtc_main_body_bottom
                        , new VideoCallOutFooterFragment(), VideoCallOutFooterViewer.NAME)
                .commitAllowingStateLoss();
    }

    public static void cancel() {
        FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        // The lookup uses the viewer's NAME, which is the same tag show uses.
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag(VideoCallOutFooterViewer.NAME);
        if (fragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    @ViewInject(R.id.video_out_mute_microphone)
    private CheckBox _toggleMicrophone;
    @ViewInject(R.id.video_out_btn_camera)
    private CheckBox _toggleCamera;
    @ViewInject(R.id.video_out_btn_cancel)
    private ImageButton _btnHangup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rtc_video_out_footer, container, false);
        ViewUtils.inject(this, root);
        // The microphone starts checked (open) and the camera unchecked. Hang-up stays disabled
        // until the viewer calls notifyCallSendOkay.
        _toggleMicrophone.setChecked(true);
        _toggleCamera.setChecked(false);
        _btnHangup.setEnabled(false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().registerMediator(new VideoCallOutFooterViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator(VideoCallOutFooterViewer.NAME);
    }

    /** 摄像切换 */
    @OnClick(R.id.video_out_btn_camera)
    public void onCameraClicked(View v){
        // The checkbox state is not read; each tap switches the camera once.
        Pelrilia.switchCamera();
        LogUtils.d("switch camera...");
    }

    /** 切换麦克风 **/
    @OnClick(R.id.video_out_mute_microphone)
    public void onMicrophoneChanged(View v){
        CheckBox checkBox = (CheckBox) v;
        // A CheckBox toggles before its click handler runs, so isChecked is already the new state:
        // checked opens the microphone and unchecked mutes it.
        if(checkBox.isChecked()){
            Pelrilia.openMicrophone();
        }else{
            Pelrilia.muteMicrophone();
        }
    }

    /** 通话取消 **/
    @OnClick(R.id.video_out_btn_cancel)
    public void onCancelButtonClicked(View v){
        // The state handler goes idle first. The synchronous UI teardown follows, and the
        // asynchronous cancel and uninstall notifications are sent last.
        AFStateHandler.changeTo(new AFIdleHandler());

        // Removing the fragment leads to onDestroyView, which removes the viewer; the viewer's
        // onRemove stops the outgoing ringer.
        VideoCallOutFooterFragment.cancel();
        AFFacade.get().sendNotification("UiCallHeaderCancel");
        MainBodyFragment.cancel();

        AFFacade.get().sendAsyncNotification("CallOutCancel");
        AFFacade.get().sendAsyncNotification("SessionUninstall");
    }

    /** 呼叫已发出，允许挂断 **/
    public void notifyCallSendOkay(){
        // This is called only by the viewer, which registers in onResume, after onCreateView has
        // injected _btnHangup.
        _btnHangup.setEnabled(true);
    }
}
