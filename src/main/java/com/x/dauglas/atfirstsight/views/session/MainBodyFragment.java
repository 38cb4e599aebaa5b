/*
 * Drives the body of a call screen: the local camera preview and the remote video in two frame
 * containers, icons for the remote side's muted camera and microphone, and a status overlay with a
 * spinner and text. The static show and cancel methods add and remove it under the tag
 * "MainBodyViewer". Each resume registers a MainBodyViewer wrapping this fragment, and the public
 * notify methods move the view through call states such as start, connected, rejected,
 * reconnecting and the switch between audio and video. Video is drawn on GLSurfaceViews added to
 * the containers and dropped by clearOpenGL. A cancel asked for while the fragment is not resumed
 * is parked in a static Runnable and run on the next onResume.
 */
package com.x.dauglas.atfirstsight.views.session;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.session.RoomData;
import com.x.dauglas.quickframework.utils.MainThread;

import in.srain.cube.util.LocalDisplay;

import java.util.Random;

import org.pelrilia.Pelrilia;
import org.pelrilia.Session;
import org.pelrilia.SessionObserver;
import org.pelrilia.android.VideoRendererHelper;
import org.webrtc.VideoRenderer;

public class MainBodyFragment extends Fragment {

    /**
     * Pending cancel set by cancel() when the fragment exists but is not resumed. It is static, so
     * it outlives any one instance; onResume runs it once and clears it. Only one is held, so a
     * second deferred cancel replaces the first.
     */
    private static Runnable _cancelRun;

    //IC
    @ViewInject(R.id.rtc_main_body_ic_target_video)
    private ImageView _ivCamera;
    @ViewInject(R.id.rtc_main_body_ic_target_microphone)
    private ImageView _ivMicrophone;
    //STATUS
    @ViewInject(R.id.rtc_main_body_status)
    private RelativeLayout _layoutStatus;
    @ViewInject(R.id.rtc_main_body_status_progress)
    private ProgressBar _progressStatus;
    @ViewInject(R.id.rtc_main_body_status_text)
    private TextView _textStatus;
    //VIDEO CONTAINER
    @ViewInject(R.id.rtc_main_body_local_container)
    private FrameLayout _localContainer;
    @ViewInject(R.id.rtc_main_body_remote_container)
    private FrameLayout _remoteContainer;

    /**
     * Reuses the fragment already held by the manager under the tag, or builds a new one, then
     * passes it to forceAdd with pop-up and pop-down animations into default_fragment_2.
     * AFFacade.getActivity() must be a FragmentActivity or the cast throws ClassCastException.
     */
    public static void show() {
        FragmentActivity act = (FragmentActivity) AFFacade.getActivity();
        Fragment frag = act.getSupportFragmentManager().findFragmentByTag("MainBodyViewer");
        if (frag == null) {
            frag = new MainBodyFragment();
        }
        AFFacade.getFragmentHelper().forceAdd(R.anim.imitate_ios_pop_up,
                R.anim.imitate_ios_pop_dowm,
                R.id.default_fragment_2,
                frag,
                "MainBodyViewer",
                null);
    }

    /**
     * Handles three cases: no fragment under the tag, a fragment that is not resumed (deferred
     * through _cancelRun), and a resumed fragment (cancelled at once with the pop-down animation).
     */
    public static void cancel() {
        FragmentActivity act = (FragmentActivity) AFFacade.getActivity();
        Fragment frag = act.getSupportFragmentManager().findFragmentByTag("MainBodyViewer");
        if (frag == null) {
            LogUtils.d("CANCEL MAINBODY NULL");
            // Even with no fragment found, the helper is still asked to cancel by tag, here
            // without an animation.
            AFFacade.getFragmentHelper().cancel("MainBodyViewer");
        } else {
            LogUtils.d("CANCEL MAINBODY");
            if (!frag.isResumed()) {
                // run the cancel once the fragment is resumed
                _cancelRun = new Runnable() {
                    @Override
                    public void run() {
                        AFFacade.getFragmentHelper().cancel(R.anim.imitate_ios_pop_dowm, "MainBodyViewer");
                    }
                };
            } else {
                AFFacade.getFragmentHelper().cancel(R.anim.imitate_ios_pop_dowm, "MainBodyViewer");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewUtils.inject fills the @ViewInject fields from this view; every notify method uses
        // them, so they must only be called between onCreateView and onDestroyView.
        View view = inflater.inflate(R.layout.rtc_mainbody, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.d("MainBodyFragment: onResume");
        // The deferred cancel runs before this resume re-registers the mediator and sends its
        // notifications.
        if (_cancelRun != null) {
            _cancelRun.run();
            _cancelRun = null;
        }
        //刚刚被创建，不需要执行
        if (AFFacade.get().hasMediator("MainBodyViewer")) {
            // hasMediator is checked before registerMediator below, so it is false on the first
            // resume. On later resumes, after onPause has torn down the local view, the room
            // rebuilds it 1000 ms later. The room is looked up when the task runs, and a null room
            // is skipped.
            MainThread.runDelay(new Runnable() {
                @Override
                public void run() {
                    AFSessionRoom room = AFFacade.getSessionRoom();
                    if (room != null) {
                        room.createLocalView();
                    }
                }
            }, 1000);
        }

        // Registered on every resume. The paired UI notifications are sent with the same 250
        // argument, and onDestroyView undoes them.
        AFFacade.get().registerMediator(new MainBodyViewer(this));
        AFFacade.get().sendUINotification(250, "SEEK_UI_STOPPED");
        AFFacade.get().sendUINotification(250, "HOME_UI_DISABLE");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tears down the local camera view through the room; the delayed task in onResume brings
        // it back.
        AFSessionRoom room = AFFacade.getSessionRoom();
        if (room != null) {
            room.destroyLocalView();
        }
    }

    @Override
    public void onDestroyView() {
        // GL surfaces are removed first. The mediator is then dropped and HOME_UI_ENABLE sent,
        // mirroring the registration and HOME_UI_DISABLE in onResume, and the helper forgets the
        // tag.
        clearOpenGL();
        LogUtils.d("MainBodyFragment: destroy");
        AFFacade.get().removeMediator("MainBodyViewer");
        AFFacade.get().sendUINotification(500, "HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment("MainBodyViewer");
        super.onDestroyView();
    }

    /**
     * local view part
     */
    public void notifyCreateLocalView() {
        LogUtils.d("localView: start...");
        _localContainer.setVisibility(View.VISIBLE);

        // Each call adds a fresh GLSurfaceView. setZOrderMediaOverlay(true) draws it above the
        // remote surface, which is set to false, so the small local preview stays visible on top
        // of the full-screen remote video.
        GLSurfaceView localView = new GLSurfaceView(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        _localContainer.addView(localView, lp);
        localView.setZOrderMediaOverlay(true);
        // An IllegalStateException from the preview setup is only logged. The camera is still
        // opened and SESSION_LOCAL_CREATED still sent.
        try {
            VideoRendererHelper.setupCameraPreview(localView);
            LogUtils.d("localView: setup Camera Preview");
        } catch (IllegalStateException e) {
            LogUtils.w(e.getMessage());
        }
        Pelrilia.openCamera(Pelrilia.OpenCameraType.FRONT_PREFERRED);
        LogUtils.d("localView: open front camera");
        AFFacade.get().sendNotification("SESSION_LOCAL_CREATED");
    }

    /**
     * With no room, nothing happens, not even hiding the overlay. Otherwise the remote surface
     * gets a renderer that is handed to the session, the overlay is hidden, and the local
     * container is shrunk to a corner box.
     */
    public void notifyCreateRemoteView() {
        AFSessionRoom room = AFFacade.getSessionRoom();
        if (room != null) {
            Session session = room.getSession();
            LogUtils.d("remoteView: start...");
            _remoteContainer.setVisibility(View.VISIBLE);

            GLSurfaceView remoteView = new GLSurfaceView(getActivity());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            _remoteContainer.addView(remoteView, lp);
            remoteView.setZOrderMediaOverlay(false);
            LogUtils.d("remoteView: show remote view.");
            VideoRenderer renderer = VideoRendererHelper.createRemoteVideoRenderer(remoteView);
            LogUtils.d("remoteView: create remote renderer.");
            session.setRemoteVideoRenderer(renderer);
            LogUtils.d("remoteView: setup remote renderer.");
            //去掉一些蒙层
            _layoutStatus.setVisibility(View.GONE);
            _progressStatus.setVisibility(View.GONE);
            _textStatus.setVisibility(View.GONE);
            //调整本地playback大小
            LocalDisplay.init(getActivity());
            int w = getActivity().getResources().getDimensionPixelSize(R.dimen.rtc_main_body_local_w);
            int h = getActivity().getResources().getDimensionPixelSize(R.dimen.rtc_main_body_local_h);
            // The local container changes from full screen to a fixed w by h box at the top-end
            // corner. For example, with w 90 and h 120 pixels it becomes a 90×120 box, pushed down
            // by the header height and in from the right edge by the margin dimension.
            lp = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.END);
            int topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.rtc_first_header_height);
            int rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.rtc_main_body_local_marginRight);
            lp.setMargins(0, topMargin, rightMargin, 0);
            _localContainer.setLayoutParams(lp);
            LogUtils.d(String.format("remoteView: set local view new params: {%d, %d}", w, h));
        }
    }

    /**
     * on remote view changed
     */
    public void notifyRemoteAudioChanged() {
        AFSessionRoom room = AFFacade.getSessionRoom();
        if (room != null) {
            // The microphone icon is hidden only when the state equals kEnabled; any other state
            // shows it.
            SessionObserver.MediaState state = room.getRemoteAudioState();
            boolean enabled = state.equals(SessionObserver.MediaState.kEnabled);
            _ivMicrophone.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Unlike the audio check, a video room hides the camera icon for every state except kDisabled.
     * In an audio room the icon is always hidden.
     */
    public void notifyRemoteVideoChanged() {
        AFSessionRoom room = AFFacade.getSessionRoom();
        if (room != null) {
            if (room.isVideo()) {
                SessionObserver.MediaState state = room.getRemoteVideoState();
                boolean enabled = !state.equals(SessionObserver.MediaState.kDisabled);
                _ivCamera.setVisibility(enabled ? View.GONE : View.VISIBLE);
            } else {
                _ivCamera.setVisibility(View.GONE);
            }
        }
    }

    public void notifyDestroyViews() {
        LogUtils.d("MainBodyFragment: destroy all view");
        RoomData roomData = AFFacade.getRoomData();
        // In a video room the remote container is painted black before its surfaces are removed,
        // so that area shows black instead of whatever lies behind it. The room type comes from
        // RoomData, not the session room.
        if (roomData.isVideo()) {
            _remoteContainer.setBackgroundResource(android.R.color.black);
        }
        clearOpenGL();
    }

    /**
     * Only removes the child views of both containers; the camera and the session's renderer are
     * left alone.
     */
    private void clearOpenGL() {
        _localContainer.removeAllViews();
        _remoteContainer.removeAllViews();
    }

    public void notifyDestroyLocalView() {
        // The camera is muted through Pelrilia before its preview surface is removed; the remote
        // container is untouched.
        Pelrilia.muteCamera();
        _localContainer.removeAllViews();
        LogUtils.d("MainBodyFragment: destroy local view");
    }

    public void notifyRTCDisconnected() {
        // Shows the full overlay with spinner and fixed text.
        _layoutStatus.setVisibility(View.VISIBLE);
        _progressStatus.setVisibility(View.VISIBLE);
        _textStatus.setVisibility(View.VISIBLE);
        _textStatus.setText("Reconnecting...");//TODO:SET LABLE
    }

    /**
     * In video the overlay is hidden completely. In audio the layout stays visible as the audio
     * background, with spinner and text hidden. With no room, the reconnecting overlay stays as it
     * was.
     */
    public void notifyRTCReconnected() {
        AFSessionRoom room = AFFacade.getSessionRoom();
        if (room != null) {
            if (room.isVideo()) {
                _textStatus.setVisibility(View.GONE);
                _layoutStatus.setVisibility(View.GONE);
                _progressStatus.setVisibility(View.GONE);
            } else {
                _textStatus.setVisibility(View.GONE);
                _layoutStatus.setVisibility(View.VISIBLE);
                _progressStatus.setVisibility(View.GONE);
            }
        }
    }

    public void notifyRTCStopped() {

    }

    public void notifyTimeChanged(Long timeInS) {
    }

    public void notifyLikeSuccess() {
    }

    /**
     * Picks the mask colour and text colour by room type. In audio the local container becomes
     * INVISIBLE, not GONE, so it keeps its layout space.
     */
    private void initStatus() {
        RoomData roomProfile = AFFacade.getRoomData();
        if (roomProfile.isVideo()) {
            _localContainer.setVisibility(View.VISIBLE);
            _layoutStatus.setBackgroundColor(getResources().getColor(R.color.afs_video_body_mask));
            _textStatus.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            _localContainer.setVisibility(View.INVISIBLE);
            _layoutStatus.setBackgroundColor(getResources().getColor(R.color.afs_audio_body_mask));
            _textStatus.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Overlay without spinner or text. notifyCallInStart does exactly the same.
     */
    public void notifyCallOutStart() {
        _layoutStatus.setVisibility(View.VISIBLE);
        _progressStatus.setVisibility(View.GONE);
        _textStatus.setVisibility(View.GONE);
        initStatus();
    }

    public void notifyCallInStart() {
        notifyCallOutStart();
    }

    public void notifyDefaultStart() {
        // Overlay with spinner and the connecting text, then colours set by room type.
        _layoutStatus.setVisibility(View.VISIBLE);
        _progressStatus.setVisibility(View.VISIBLE);
        _textStatus.setVisibility(View.VISIBLE);
        _textStatus.setText(getString(R.string.rtc_connecting));
        initStatus();
    }

    /**
     * Same as notifyDefaultStart, plus a random background image from createStatus.
     */
    public void notifySeekStart() {
        _layoutStatus.setVisibility(View.VISIBLE);
        _progressStatus.setVisibility(View.VISIBLE);
        _textStatus.setVisibility(View.VISIBLE);
        _textStatus.setText(getString(R.string.rtc_connecting));
        initStatus();
        createStatus();
    }

    /**
     * getView() can be null once the view is destroyed. A view holds a single click listener, so
     * this replaces SeekClickFeature if it was set, and the reverse holds for
     * setupSeekTouchFeature.
     */
    private void setupVideoTouchFeature() {
        View view = getView();
        if (view != null) {
            view.setOnClickListener(new VideoClickFeature());
        }
    }

    private void setupSeekTouchFeature() {
        View view = getView();
        if (view != null) {
            view.setOnClickListener(new SeekClickFeature());
        }
    }

    /**
     * Routes taps to the seek footer toggle and resets colours; the overlay's visibility is left
     * as it was.
     */
    public void notifySeekConnected() {
        setupSeekTouchFeature();
        initStatus();
    }

    /**
     * Hides spinner and text but leaves the overlay layout as it was. The tap toggle is set only
     * for video rooms.
     */
    public void notifyDefaultConnected() {
        _progressStatus.setVisibility(View.GONE);
        _textStatus.setVisibility(View.GONE);
        RoomData roomProfile = AFFacade.getRoomData();
        if (roomProfile.isVideo()) {
            setupVideoTouchFeature();
        }
    }

    public void notifyRejected(String reason) {
        // Shows the given reason text unchanged, without a spinner.
        _layoutStatus.setVisibility(View.VISIBLE);
        _progressStatus.setVisibility(View.GONE);
        _textStatus.setVisibility(View.VISIBLE);
        _textStatus.setText(reason);
    }

    public void notifyVideoCallTimeout() {
        // Uses the reject_type_0 string as the timeout message.
        _layoutStatus.setVisibility(View.VISIBLE);
        _progressStatus.setVisibility(View.GONE);
        _textStatus.setVisibility(View.VISIBLE);
        _textStatus.setText(getString(R.string.reject_type_0));
    }

    public void notifyFriendAdded() {
        // Besides the message, taps switch to the video footer toggle, replacing the seek toggle
        // set on seek connect.
        _layoutStatus.setVisibility(View.VISIBLE);
        _progressStatus.setVisibility(View.GONE);
        _textStatus.setVisibility(View.VISIBLE);
        _textStatus.setText(getString(R.string.rtc_seek_friend_added));
        setupVideoTouchFeature();
    }

    /**
     * Makes the local container visible whatever the room type, then shows the random background.
     */
    public void notifyAsyncMatchedStart() {
        _textStatus.setVisibility(View.GONE);
        _progressStatus.setVisibility(View.GONE);
        _localContainer.setVisibility(View.VISIBLE);
        createStatus();
    }

    private void createStatus() {
        _layoutStatus.setVisibility(View.VISIBLE);
        // The chosen asset image is loaded into the overlay layout's background.
        BitmapUtils bu = new BitmapUtils(getActivity());
        Random r = new Random();
        // pick one of four background images at random
        int order = r.nextInt(4);
        // nextInt(4) returns 0 to 3, so one case always matches; for example 2 picks bg3.
        switch (order) {
            case 0:
                bu.display(_layoutStatus, "assets/background/async_matched_bg1.png");
                break;
            case 1:
                bu.display(_layoutStatus, "assets/background/async_matched_bg2.png");
                break;
            case 2:
                bu.display(_layoutStatus, "assets/background/async_matched_bg3.png");
                break;
            case 3:
                bu.display(_layoutStatus, "assets/background/async_matched_bg4.png");
                break;
        }
        // Alpha on a layout also fades its children, so the spinner and text drawn later are at
        // 0.4 as well. Nothing in this class sets alpha back.
        _layoutStatus.setAlpha(0.4f);
    }

    public void notifyTipHide() {
        // The text is also emptied, so a later call that only makes it visible shows nothing
        // stale. The spinner is not touched.
        _layoutStatus.setVisibility(View.GONE);
        _textStatus.setVisibility(View.GONE);
        _textStatus.setText("");
    }

    /**
     * Switch started on this side. Video builds the local view now and the remote one after a
     * delay. Audio has the room destroy the local view, then clears both containers and shows the
     * audio mask.
     */
    public void notifyChangeToType(boolean toVideo) {
        LogUtils.d("MainBodyFragment: change to new type, is video | " + toVideo);
        _localContainer.setVisibility(toVideo ? View.VISIBLE : View.INVISIBLE);
        _remoteContainer.setVisibility(toVideo ? View.VISIBLE : View.INVISIBLE);
        if (toVideo) {
            notifyCreateLocalView();
            // The remote view is built 1000 ms after the local one. notifyCreateRemoteView looks
            // up the room itself, so this is a no-op if the room or this view is gone by then.
            MainThread.runDelay(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        notifyCreateRemoteView();
                    }
                }
            }, 1000);
            // The overlay is hidden, but its video colours are set now so any later call that
            // shows it uses the right mask.
            _layoutStatus.setVisibility(View.GONE);
            _layoutStatus.setBackgroundColor(getResources().getColor(R.color.afs_video_body_mask));
            _textStatus.setTextColor(getResources().getColor(android.R.color.white));
            setupVideoTouchFeature();
        } else {
            //destroy local view
            AFSessionRoom room = AFFacade.getSessionRoom();
            if (room != null) {
                room.destroyLocalView();
            }
            clearOpenGL();
            _layoutStatus.setVisibility(View.VISIBLE);
            _layoutStatus.setBackgroundColor(getResources().getColor(R.color.afs_audio_body_mask));
            _textStatus.setTextColor(getResources().getColor(android.R.color.black));
            _ivCamera.setVisibility(View.GONE);
            View view = getView();
            if (view != null) {
                view.setOnTouchListener(null);
            }
        }
    }

    /**
     * Switch started by the remote side. Unlike notifyChangeToType, the video branch builds only
     * the remote view, at once, with no local view. The audio branch is the same as in
     * notifyChangeToType.
     */
    public void notifyRemoteToType(boolean toVideo) {
        LogUtils.d("MainBodyFragment: remote to new type, is video | " + toVideo);
        _localContainer.setVisibility(toVideo ? View.VISIBLE : View.INVISIBLE);
        _remoteContainer.setVisibility(toVideo ? View.VISIBLE : View.INVISIBLE);
        if (toVideo) {
            notifyCreateRemoteView();
            _layoutStatus.setVisibility(View.GONE);
            _layoutStatus.setBackgroundColor(getResources().getColor(R.color.afs_video_body_mask));
            _textStatus.setTextColor(getResources().getColor(android.R.color.white));
            setupVideoTouchFeature();
        } else {
            //destroy local view
            AFSessionRoom room = AFFacade.getSessionRoom();
            if (room != null) {
                room.destroyLocalView();
            }
            clearOpenGL();
            _layoutStatus.setVisibility(View.VISIBLE);
            _layoutStatus.setBackgroundColor(getResources().getColor(R.color.afs_audio_body_mask));
            _textStatus.setTextColor(getResources().getColor(android.R.color.black));
            _ivCamera.setVisibility(View.GONE);
            View view = getView();
            if (view != null) {
                view.setOnTouchListener(null);
            }
        }
    }

    /**
     * Tapping the body toggles the video footer, cancelling it when VideoFooterViewer is
     * registered and showing it otherwise. Taps do nothing while AudioFooterViewer is registered.
     */
    private class VideoClickFeature implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!AFFacade.get().hasMediator("AudioFooterViewer")) {
                boolean shown = AFFacade.get().hasMediator("VideoFooterViewer");
                String note = shown ? "SESSION_FOOTER_UI_CANCEL" : "SESSION_FOOTER_UI_SHOW";
                AFFacade.get().sendUINotification(note);
            }
        }
    }

    /**
     * Same toggle as VideoClickFeature but for the seek footer, keyed on SeekFooterViewer, and
     * also blocked while AudioFooterViewer is registered.
     */
    private class SeekClickFeature implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!AFFacade.get().hasMediator("AudioFooterViewer")) {
                boolean shown = AFFacade.get().hasMediator("SeekFooterViewer");
                String note = shown ? "SESSION_SEEK_UI_CANCEL" : "SESSION_SEEK_UI_SHOW";
                AFFacade.get().sendUINotification(note);
            }
        }
    }
}
