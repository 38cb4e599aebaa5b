package org.webrtc;

/**
 * Stand-in for org.webrtc.MediaConstraints (WebRTC Android API). The app uses it only as a type.
 */
public class MediaConstraints {
}
