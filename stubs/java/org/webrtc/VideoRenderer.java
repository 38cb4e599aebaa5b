package org.webrtc;

/**
 * Stand-in for org.webrtc.VideoRenderer (WebRTC Android API): takes the callbacks that frames
 * would be drawn to; there is no video here.
 */
public class VideoRenderer {

    public interface Callbacks {
    }

    public VideoRenderer(Callbacks callbacks) {
    }

    public void dispose() {
    }
}
