package org.webrtc;

/**
 * Stand-in for org.webrtc.VideoRenderer (WebRTC Android API): wraps the callbacks that frames
 * would be drawn to; there is no video here.
 */
public class VideoRenderer {

    public interface Callbacks {
    }

    private Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void dispose() {
        callbacks = null;
    }
}
