package org.pelrilia;

/**
 * Creates and destroys Sessions.
 */
public class SessionFactory {

    public static Session createVideoSession(PeerChannel channel) {
        return new Session(channel, true);
    }

    public static Session createVoiceSession(PeerChannel channel) {
        return new Session(channel, false);
    }

    /**
     * Says bye to the peer; with releaseDevices the camera and the microphone are closed too.
     */
    public static void destroySession(Session session, boolean releaseDevices) {
        session.close();
        if (releaseDevices) {
            Pelrilia.closeCamera();
            Pelrilia.closeMicrophone();
        }
    }
}
