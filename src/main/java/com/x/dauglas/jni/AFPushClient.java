/*
 * Wraps a push client in the androidjni native library: the constructor hands the context, ids and
 * matching server address and port arrays to native code, and later calls pass the nativeClient
 * handle back to the native update, run and dispose routines.
 */
package com.x.dauglas.jni;

public class AFPushClient {
    /**
     * Handle for the native client; the Java code here writes only 0 to it, at creation and after
     * dispose.
     */
    private long nativeClient = 0;

    static {
        System.loadLibrary("androidjni");
    }

    public AFPushClient(Object context, String uid, String deviceId, String[] serverAddress, int[] serverPorts) {
        nativeCreate(context, uid, deviceId, serverAddress, serverPorts);
    }

    public void updatePushServer(String[] serverAddress, int[] serverPorts) {
        nativeUpdatePushServer(nativeClient, serverAddress, serverPorts);
    }

    public void run() {
        nativeRun(nativeClient);
    }

    public void dispose() {
        nativeDispose(nativeClient);
        // After disposal, any further update, run or dispose call passes 0 to native code.
        nativeClient = 0;
    }

    private native void nativeCreate(Object context, String uid, String deviceId, String[] serverAddress, int[] serverPorts);

    private native void nativeUpdatePushServer(long client, String[] serverAddress, int[] serverPorts);

    private native void nativeRun(long client);

    private native void nativeDispose(long client);

}
