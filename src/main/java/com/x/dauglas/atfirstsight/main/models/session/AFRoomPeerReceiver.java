/*
 * Delivers messages queued on the session room to its peer channel, one after another on a worker
 * thread. register creates a receiver under the given name and registers it, and onRegister starts
 * the thread. run peeks at the head of the queue and removes it only after the channel accepts it.
 * It stops when the queue is empty or the mediator is removed, then removes itself under its own
 * name.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.thrift.Msg;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFRoomPeerReceiver extends Mediator implements Runnable {
    public static final String NAME = "room_peer_receiver";

    /**
     * Kept because removal uses this instance's name, not the NAME constant.
     */
    private String _name;
    private AFSessionRoom _room;
    private boolean _running;

    public AFRoomPeerReceiver(String name, AFSessionRoom room) {
        super(name, null);
        _name = name;
        _room = room;
    }

    public static void register(String name, AFSessionRoom room) {
        AFRoomPeerReceiver receiver = new AFRoomPeerReceiver(name, room);
        AFFacade.get().registerMediator(receiver);
    }

    @Override
    public void handleNotification(INotification notification) {
        super.handleNotification(notification);
    }

    @Override
    public String[] listNotificationInterests() {
        return super.listNotificationInterests();
    }

    @Override
    public void onRegister() {
        _running = true;
        new Thread(this).start();
        LogUtils.i("PeerReceiver: register");
    }

    @Override
    public void onRemove() {
        _running = false;
        LogUtils.i("PeerReceiver: remove");
    }

    @Override
    public void run() {
        while (_running) {
            Msg msg = _room.peekReceiveMsg();
            if (msg == null) {
                break;
            }
            AFRoomChannel channel = _room.getChannel();
            // With no channel yet, the head message stays queued and is tried again after 2
            // seconds.
            if (channel == null) {
                MainThread.sleep(2 * 1000);
            } else if (channel.handlePeerMessage(msg.getPayload())) {
                // Removed only after the channel accepted it; when there is no observer, the
                // message stays at the head.
                _room.pollReceiveMsg();
                LogUtils.v("PeerReceiver:" + msg.getPayload());
            }
        }
        AFFacade.get().removeMediator(_name);
    }
}
