/*
 * Sends the room's queued outgoing peer-channel messages to the server, one at a time on a worker
 * thread. AFRoomChannel registers a new sender each time it queues a message. run peeks at the
 * head and sends it with the target's uid and the room's session id. The callback removes the head
 * on success or on an InvalidParam failure. The loop stops when the queue is empty or the head did
 * not change, then removes the mediator under NAME.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFPeerChannelRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.UserInfo;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFRoomPeerSender extends Mediator implements Runnable {
    public static final String NAME = "room_peer_sender";
    private AFSessionRoom _room;
    private boolean _running;

    public AFRoomPeerSender(AFSessionRoom room) {
        super(AFRoomPeerSender.NAME, null);
        _room = room;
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
        LogUtils.d("PeerSender: register..");
    }

    @Override
    public void onRemove() {
        LogUtils.d("PeerSender: remove..");
    }

    @Override
    public void run() {
        AFAccountData accountData = AFFacade.getAccountData();
        while (_running) {
            // The message is only peeked here and is removed on success, so a failed message stays
            // at the head and is sent again when the sender next runs.
            final String msg = _room.peekSendMsg();
            if (msg == null) {
                break;
            }
            UserInfo targetInfo = _room.getTargetInfo();
            AFPeerChannelRequest request = new AFPeerChannelRequest(accountData.getUID(), accountData.getToken(), targetInfo.getUid(), _room.getSID(), msg, new AFAbstractRequest.OnResultListener() {
                @Override
                public void onSuccess(HashMap<String, Object> returnData) {
                    // Only a confirmed send removes the message, so the loop moves on to the next
                    // queued one.
                    _room.pollSendMsg();
                    LogUtils.v("PeerSender: send " + msg);
                }

                @Override
                public void onFailure(ReturnCode code) {
                    switch (code) {
                        // An InvalidParam failure drops the message. Any other failure leaves it
                        // queued and stops this sender.
                        case InvalidParam:
                            _room.pollSendMsg();
                            break;
                    }
                    LogUtils.e("PeerSender: " + code);
                }
            });
            request.setAuthListener(null);
            request.run();
            // If the head is still the same String object, neither callback removed it. The loop
            // stops here instead of resending at once. For example, with a queue of a and b, a
            // succeeds and b becomes the head; if b then fails with a code other than
            // InvalidParam, b stays at the head and the sender stops.
            if (_room.peekSendMsg() == msg) {
                break;
            }
        }
        AFFacade.get().removeMediator(NAME);
    }
}
