/*
 * Fits the peer channel to the session room. Outgoing data is queued on the room, and a new sender
 * mediator is registered to send it; incoming data is passed to the observer, if one is set.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import com.x.dauglas.atfirstsight.AFFacade;

import org.pelrilia.PeerChannel;

public class AFRoomChannel extends PeerChannel {
    private AFSessionRoom _room;

    private Observer _observer;

    public AFRoomChannel(AFSessionRoom room) {
        _room = room;
    }

    @Override
    public void setObserver(Observer observer) {
        _observer = observer;
    }

    @Override
    public void sendPeerMessage(String data) {
        _room.addSendMsg(data);
        AFFacade.get().registerMediator(new AFRoomPeerSender(_room));
    }

    /**
     * Returns false when no observer is set, so the caller leaves the message queued instead of
     * dropping it.
     */
    public boolean handlePeerMessage(String data) {
        if (_observer == null) {
            return false;
        }
        _observer.onPeerMessageReceived(data);
        return true;
    }
}
