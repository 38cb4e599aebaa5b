package org.pelrilia;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.VideoRenderer;

/**
 * One call with a peer. Media runs in Pelrilia's natives; this side does the signalling over the
 * PeerChannel. On start it sends an "offer" with its media states; a started session answers an
 * offer with an "answer" and is then connected, as is the one that gets the answer. A "bye" (sent
 * when the session is destroyed) disconnects the peer. The observer hears the connection state
 * and every change of the peer's media states.
 */
public class Session implements PeerChannel.Observer {

    private static final String TAG = "Session";

    private final PeerChannel _channel;
    private final SessionObserver.MediaState _videoState;
    private SessionObserver _observer;
    private SessionObserver.MediaState _peerVideoState;
    private SessionObserver.MediaState _peerAudioState;
    private boolean _started;
    private boolean _connected;
    private boolean _closed;
    /**
     * Media (decoding, drawing, the peer's volume) is the natives' part; these settings are only
     * kept here.
     */
    private boolean _hardwareDecoding;
    private boolean _remoteVolumeCallback;
    private VideoRenderer _remoteVideoRenderer;

    Session(PeerChannel channel, boolean video) {
        _channel = channel;
        _videoState = video ? SessionObserver.MediaState.kEnabled : SessionObserver.MediaState.kDisabled;
    }

    public synchronized void prepare(boolean hardwareDecoding) {
        _hardwareDecoding = hardwareDecoding;
        _started = false;
        _connected = false;
    }

    public synchronized void enableRemoteAudioVolumeCallback(boolean enable) {
        _remoteVolumeCallback = enable;
    }

    public synchronized void setRemoteVideoRenderer(VideoRenderer renderer) {
        _remoteVideoRenderer = renderer;
    }

    /**
     * The channel delivers the peer's messages only from here on; until then it keeps them.
     */
    public synchronized void setObserver(SessionObserver observer) {
        _observer = observer;
        _channel.setObserver(this);
    }

    public void start() {
        synchronized (this) {
            _started = true;
        }
        _observer.onConnectionStateChanged(SessionObserver.ConnectionState.kConnecting);
        send("offer");
    }

    void close() {
        synchronized (this) {
            // A session never started has no peer to say bye to.
            if (_closed || !_started) {
                _closed = true;
                return;
            }
            _closed = true;
        }
        send("bye");
    }

    @Override
    public void onPeerMessageReceived(String data) {
        try {
            JSONObject message = new JSONObject(data);
            String type = message.getString("type");
            Log.d(TAG, "peer message: " + data);
            boolean answer;
            synchronized (this) {
                if (_closed) {
                    return;
                }
                answer = _started && "offer".equals(type);
            }
            if ("bye".equals(type)) {
                setConnected(false);
                return;
            }
            SessionObserver.MediaState video = SessionObserver.MediaState.valueOf(message.getString("video"));
            SessionObserver.MediaState audio = SessionObserver.MediaState.valueOf(message.getString("audio"));
            if (video != _peerVideoState) {
                _peerVideoState = video;
                _observer.onPeerVideoStateChanged(video);
            }
            if (audio != _peerAudioState) {
                _peerAudioState = audio;
                _observer.onPeerAudioStateChanged(audio);
            }
            if (answer) {
                send("answer");
            }
            if (answer || "answer".equals(type)) {
                setConnected(true);
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(TAG, "bad peer message: " + data, e);
        }
    }

    private void setConnected(boolean connected) {
        synchronized (this) {
            if (_connected == connected) {
                return;
            }
            _connected = connected;
        }
        _observer.onConnectionStateChanged(connected ?
                SessionObserver.ConnectionState.kConnected : SessionObserver.ConnectionState.kDisconnected);
    }

    private void send(String type) {
        try {
            JSONObject message = new JSONObject();
            message.put("type", type);
            message.put("video", _videoState.name());
            message.put("audio", SessionObserver.MediaState.kEnabled.name());
            _channel.sendPeerMessage(message.toString());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
