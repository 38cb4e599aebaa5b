package org.pelrilia.android;

import android.opengl.GLSurfaceView;

import org.webrtc.VideoRenderer;

/**
 * The renderers of one GLSurfaceView, for the local preview (org.webrtc.VideoRendererGui holds the
 * remote view; each is a single view at a time). A renderer keeps its place in the view, in
 * percent, its scaling and its mirroring; Pelrilia's natives draw the frames.
 */
public class VideoRendererGui {

    public enum ScalingType { SCALE_ASPECT_FILL }

    private static VideoRendererGui instance = null;

    private GLSurfaceView surface;

    private VideoRendererGui(GLSurfaceView surface) {
        this.surface = surface;
    }

    private static class GuiRenderer implements VideoRenderer.Callbacks {
        private int x, y, width, height;
        private ScalingType scalingType;
        private boolean mirror;
    }

    /**
     * Binds the view; there is no GL context to wait for, so the callback runs at once.
     */
    public static synchronized void setView(GLSurfaceView surface, Runnable eglContextReadyCallback) {
        instance = new VideoRendererGui(surface);
        if (eglContextReadyCallback != null) {
            eglContextReadyCallback.run();
        }
    }

    public static synchronized VideoRenderer.Callbacks createGuiRenderer(int x, int y, int width, int height,
                                                                         ScalingType scalingType, boolean mirror) {
        if (instance == null) {
            throw new IllegalStateException("VideoRendererGui: no view set");
        }
        GuiRenderer renderer = new GuiRenderer();
        update(renderer, x, y, width, height, scalingType, mirror);
        return renderer;
    }

    public static synchronized void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height,
                                           ScalingType scalingType, boolean mirror) {
        GuiRenderer guiRenderer = (GuiRenderer) renderer;
        guiRenderer.x = x;
        guiRenderer.y = y;
        guiRenderer.width = width;
        guiRenderer.height = height;
        guiRenderer.scalingType = scalingType;
        guiRenderer.mirror = mirror;
    }
}
