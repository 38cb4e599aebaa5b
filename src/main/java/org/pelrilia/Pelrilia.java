/*
 * A static facade over the pelrilia_so native library for camera, microphone, ICE server, network
 * and media constraint settings, taking WebRTC renderer and constraint types. The initialized flag
 * gates the global init and cleanup calls, so each native routine runs only in the matching state.
 * Enum arguments reach native code as ordinals.
 */
package org.pelrilia;

import org.webrtc.MediaConstraints;
import org.webrtc.VideoRenderer;

@SuppressWarnings("unused")
public class Pelrilia {

    static {
        // Loaded in the static initializer so every native method below can resolve before its
        // first call.
        System.loadLibrary("pelrilia_so");
    }

    private static final String TAG = "Pelrilia";
    /**
     * True after a successful native init and until a successful native cleanup.
     */
    private static boolean initialized = false;

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        /**
         * Credentials default to empty strings.
         */
        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            // Formats as uri[username:password]; for example new IceServer("stun:host") prints
            // stun:host[:] because both credentials are empty.
            return uri + "[" + username + ":" + password + "]";
        }
    }

    /**
     * Sent as its ordinal, so FRONT_ONLY is 0 and BACK_PREFERRED is 3; reordering the constants
     * changes what native code receives.
     */
    public enum OpenCameraType {
        FRONT_ONLY,
        BACK_ONLY,
        FRONT_PREFERRED,
        BACK_PREFERRED
    }

    /**
     * Also sent by ordinal, from LS_SENSITIVE as 0 to LS_ERROR as 4, so the declaration order is
     * part of the native contract.
     */
    public enum LoggingSeverity {
        LS_SENSITIVE,
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR
    }

    /**
     * Once initialized, returns true without calling native code; otherwise the native result is
     * stored and returned, so a failed init is tried again on the next call.
     */
    public static boolean globalInit(Object context) {
        if (!initialized) {
            initialized = nativeGlobalInit(context);
            return initialized;
        } else
            return true;
    }

    /**
     * Without a prior init, returns false and skips native code. A successful native cleanup
     * clears the flag; a failed one leaves it true, so a later call tries again.
     */
    public static boolean globalCleanup() {
        if (initialized) {
            boolean result = nativeGlobalCleanup();
            initialized = !result;
            return result;
        } else
            return false;
    }

    public static void setLogLevel(LoggingSeverity severity) {
        // A null severity throws NullPointerException at ordinal() before any native call.
        nativeSetLogLevel(severity.ordinal());
    }

    public static boolean openCamera(OpenCameraType type) {
        return nativeOpenCamera(type.ordinal());
    }

    public static void closeCamera() {
        nativeCloseCamera();
    }

    public static boolean switchCamera() {
        return nativeSwitchCamera();
    }

    public static void muteCamera() {
        nativeMuteCamera();
    }

    public static boolean openMicrophone() {
        return nativeOpenMicrophone();
    }

    public static void closeMicrophone() {
        nativeCloseMicrophone();
    }

    public static void muteMicrophone() {
        nativeMuteMicrophone();
    }

    public static void setCameraPreviewRenderer(VideoRenderer renderer) {
        nativeSetCameraPreviewRenderer(renderer);
    }

    public static void setIceServers(IceServer[] servers) {
        nativeSetIceServers(servers);
    }

    public static void useCellularNetwork(boolean shouldUse) {
        nativeUseCellularNetwork(shouldUse);
    }

    public static void setAudioSourceConstraints(MediaConstraints audioConstrains) {
        nativeSetAudioSourceConstraints(audioConstrains);
    }

    public static void setVideoSourceConstraints(MediaConstraints videoConstrains) {
        nativeSetVideoSourceConstraints(videoConstrains);
    }

    private static native boolean nativeGlobalInit(Object context);

    private static native void nativeInitializeForAndroid(Object VM, Object context);

    private static native boolean nativeGlobalCleanup();

    private static native void nativeSetLogLevel(int severity);

    private static native boolean nativeOpenCamera(int type);

    private static native void nativeCloseCamera();

    private static native boolean nativeSwitchCamera();

    private static native void nativeMuteCamera();

    private static native boolean nativeOpenMicrophone();

    private static native void nativeCloseMicrophone();

    private static native void nativeMuteMicrophone();

    private static native void nativeSetCameraPreviewRenderer(VideoRenderer renderer);

    private static native void nativeSetIceServers(IceServer[] servers);

    private static native void nativeUseCellularNetwork(boolean shouldUse);

    private  static native void nativeSetAudioSourceConstraints(MediaConstraints audioConstrains);

    private  static native void nativeSetVideoSourceConstraints(MediaConstraints videoConstrains);
}
