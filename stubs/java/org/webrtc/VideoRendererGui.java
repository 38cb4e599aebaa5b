package org.webrtc;

import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for org.webrtc.VideoRendererGui (WebRTC Android API), the GL renderer of a
 * GLSurfaceView. Nothing is drawn here: setView binds the view and reports it ready at once, and
 * there is no EGL context (null).
 */
public class VideoRendererGui {

    private static VideoRendererGui instance = null;

    private GLSurfaceView surface;

    private VideoRendererGui(GLSurfaceView surface) {
        this.surface = surface;
    }

    public static synchronized void setView(GLSurfaceView surface, Runnable eglContextReadyCallback) {
        instance = new VideoRendererGui(surface);
        if (eglContextReadyCallback != null) {
            eglContextReadyCallback.run();
        }
    }

    public static EGLContext getEGLContext() {
        return null;
    }

    public static VideoRenderer.Callbacks createGuiRenderer(int x, int y, int width, int height,
                                                            RendererCommon.ScalingType scalingType, boolean mirror) {
        return new VideoRenderer.Callbacks() {
        };
    }
}
