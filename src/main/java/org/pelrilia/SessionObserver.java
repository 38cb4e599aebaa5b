package org.pelrilia;

/**
 * Receives what a Session learns about its peer.
 */
public interface SessionObserver {

    enum MediaState { kEnabled, kDisabled }

    enum ConnectionState { kConnecting, kConnected, kDisconnected }

    void onPeerVideoStateChanged(MediaState state);

    void onPeerAudioStateChanged(MediaState state);

    void onGotPeerVolume(int volume);

    void onConnectionStateChanged(ConnectionState state);
}
