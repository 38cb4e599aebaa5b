package org.webrtc;

/**
 * Stand-in for org.webrtc.RendererCommon (WebRTC Android API).
 */
public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FILL
    }
}
