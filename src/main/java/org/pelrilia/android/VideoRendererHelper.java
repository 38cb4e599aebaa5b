/*
 * Binds GLSurfaceViews to two renderer GUIs: the local camera preview to the unqualified
 * VideoRendererGui and remote video to org.webrtc.VideoRendererGui. Both paths first read the
 * GUI's current view by reflection and rebind only when it differs. For remote video, the view's
 * EGL-ready runnable and enableHardwareSurfaceDecodingForRemoteVideo meet under the class lock.
 * Whichever comes second passes the EGL context to nativeSetupForMediaCodec and posts the caller's
 * callback to the main looper.
 */
package org.pelrilia.android;

import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;

import org.pelrilia.Pelrilia;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;

public class VideoRendererHelper {

    public static interface CreateRemoteVideoRendererCallback {
        void onCreated(final VideoRenderer renderer);
    }

    private static final String TAG = "VideoRendererHelper";

    /**
     * Renderer currently given to native code as the camera preview; it is disposed when a new
     * view replaces it.
     */
    private static VideoRenderer localVideoRenderer = null;
    /**
     * Starts mirrored; the flag persists across views, so a flip also applies to the next preview
     * set up.
     */
    private static boolean localVideoRendererMirror = true;
    private static VideoRenderer.Callbacks localVideoRendererCallbacks = null;
    /**
     * View whose EGL-ready runnable is still awaited; null once that runnable has fired.
     */
    private static GLSurfaceView remoteVideoView = null;
    private static boolean remoteVideoEGLContextIsReady = false;
    /**
     * Pending callback, kept until the remote EGL context is ready; a newer request overwrites it.
     */
    private static Runnable hardwareSurfaceDecodingCallback = null;



    /**
     * Does nothing when the GUI already draws on this view, so repeated calls with one view keep
     * the same renderer.
     */
    public static void setupCameraPreview(GLSurfaceView svLocalView) {
        if (getSurfaceViewFromVideoRendererGui(VideoRendererGui.class) != svLocalView) {
            VideoRendererGui.setView(svLocalView, null);
            localVideoRendererCallbacks = VideoRendererGui.createGuiRenderer(0, 0, 100, 100,
                    VideoRendererGui.ScalingType.SCALE_ASPECT_FILL, localVideoRendererMirror);
            VideoRenderer renderer = new VideoRenderer(localVideoRendererCallbacks);
            // The new renderer reaches native code before the old one is disposed.
            Pelrilia.setCameraPreviewRenderer(renderer);
            if (localVideoRenderer != null) {
                localVideoRenderer.dispose();
            }
            localVideoRenderer = renderer;
        }
    }

    /**
     * Rebinds the view only when it changed, but every call returns a fresh full-area, unmirrored
     * renderer.
     */
    public static VideoRenderer createRemoteVideoRenderer(final GLSurfaceView svRemoteView) {
        if (getSurfaceViewFromVideoRendererGui(org.webrtc.VideoRendererGui.class) != svRemoteView) {
            synchronized (VideoRendererHelper.class) {
                remoteVideoView = svRemoteView;
                // Clearing readiness for the new view makes a hardware decoding request wait for
                // this view's runnable.
                remoteVideoEGLContextIsReady = false;
            }
            final GLSurfaceView finalView = svRemoteView;
            org.webrtc.VideoRendererGui.setView(svRemoteView, new Runnable() {
                @Override
                public void run() {
                    synchronized (VideoRendererHelper.class) {
                        // A later call with another view replaces remoteVideoView, so the runnable
                        // from an earlier view finds a mismatch and does nothing.
                        if (finalView == remoteVideoView) {
                            remoteVideoEGLContextIsReady = true;
                            // Clearing the view means any repeat of this runnable also fails the
                            // identity check.
                            remoteVideoView = null;
                            if (hardwareSurfaceDecodingCallback != null) {
                                nativeSetupForMediaCodec(org.webrtc.VideoRendererGui.getEGLContext());
                                // The callback always runs on the main thread, whichever thread
                                // fires the ready runnable.
                                new Handler(Looper.getMainLooper()).post(hardwareSurfaceDecodingCallback);
                                hardwareSurfaceDecodingCallback = null;
                            }
                        }
                    }
                }
            });
        }
        return new VideoRenderer(org.webrtc.VideoRendererGui.createGuiRenderer(0, 0, 100, 100,
                RendererCommon.ScalingType.SCALE_ASPECT_FILL, false));
    }

    public static void enableHardwareSurfaceDecodingForRemoteVideo(Runnable callback) {
        synchronized (VideoRendererHelper.class) {
            // Already ready: native setup runs now and the callback is posted at once; otherwise
            // it waits for the view's runnable.
            if (remoteVideoEGLContextIsReady) {
                nativeSetupForMediaCodec(org.webrtc.VideoRendererGui.getEGLContext());
                new Handler(Looper.getMainLooper()).post(callback);
            } else
                hardwareSurfaceDecodingCallback = callback;
        }
    }

    public static void mirrorFlipLocalRenderer() {
        localVideoRendererMirror = !localVideoRendererMirror;
        // Updates the existing preview callbacks in place rather than creating a new renderer.
        VideoRendererGui.update(localVideoRendererCallbacks, 0, 0, 100, 100,
                VideoRendererGui.ScalingType.SCALE_ASPECT_FILL, localVideoRendererMirror);
    }

    // Reads the private static "instance" and its "surface" field via reflection.
    @SuppressWarnings("unchecked")
    private static <T> GLSurfaceView getSurfaceViewFromVideoRendererGui(Class<T> videoRendererGuiClass) {
        try {
            Field instanceField = videoRendererGuiClass.getDeclaredField("instance");
            instanceField.setAccessible(true);
            Object instanceObject = instanceField.get(null);
            // A null instance yields null, which differs from any non-null view, so callers then
            // bind their view.
            if (instanceObject == null)
                return null;

            Field surfaceField = videoRendererGuiClass.getDeclaredField("surface");
            surfaceField.setAccessible(true);
            return (GLSurfaceView) surfaceField.get(instanceObject);
        } catch (Exception e) {
            // Any reflection failure is logged and returns null, which the callers also treat as a
            // view change.
            Log.e(TAG, e.getClass().getName() + ": " + e.getMessage(), e);
            return null;
        }
    }

    private static native void nativeSetupForMediaCodec(EGLContext eglContext);
}
