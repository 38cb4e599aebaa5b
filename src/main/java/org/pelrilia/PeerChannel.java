package org.pelrilia;

/**
 * The signalling path between two Sessions, supplied by the app: it sends a Session's messages to
 * the peer and hands the peer's messages to its Observer.
 */
public abstract class PeerChannel {

    public interface Observer {
        void onPeerMessageReceived(String data);
    }

    public abstract void setObserver(Observer observer);

    public abstract void sendPeerMessage(String data);
}
