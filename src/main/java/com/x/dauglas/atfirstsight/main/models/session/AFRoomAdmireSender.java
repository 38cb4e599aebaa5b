/*
 * Sends one like for the current room's target on a worker thread and then removes itself.
 * onRegister starts the thread, and run issues the like request with the room's session id. On
 * success it records whether the peer had already liked back. When both sides have liked, the room
 * becomes unlimited with a fresh begin time, and a friend-became notification is sent. The
 * mediator listens to no notifications; it is removed by name once the request call returns,
 * whichever callback ran.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFLikeRequest;
import com.x.dauglas.atfirstsight.thrift.Random10State;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.quickframework.utils.MainThread;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFRoomAdmireSender extends Mediator implements Runnable {
    public static final String NAME = "RoomAdmireSender";
    /**
     * When true, the success path sleeps 2 seconds before checking for a mutual like and updating
     * the UI.
     */
    private boolean _needWait;
    private AFSessionRoom _room;

    public AFRoomAdmireSender(AFSessionRoom room, boolean needWait) {
        super(NAME, null);
        _room = room;
        _needWait = needWait;
    }

    @Override
    public void handleNotification(INotification notification) {
    }

    @Override
    public String[] listNotificationInterests() {
        return super.listNotificationInterests();
    }

    @Override
    public void onRegister() {
        LogUtils.d("RoomAdmireSender: register");
        new Thread(this).start();
    }

    @Override
    public void onRemove() {
        LogUtils.d("RoomAdmireSender: remove");
    }

    @Override
    public void run() {
        LogUtils.d("RoomAdmireSender: start.");
        final AFAccountData accountData = AFFacade.getAccountData();
        final String targetUID = _room.getTargetInfo().getUid();
        AFLikeRequest like = new AFLikeRequest(accountData.getUID(), accountData.getToken(), targetUID, _room.getSID(), new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> returnData) {
                // PEER_LIKE means the target had already liked this user, which sets admireMe.
                // admireTarget is set because this user's own like has just succeeded.
                Random10State state = (Random10State) returnData.get("state");
                _room.setAdmireMe(state == Random10State.PEER_LIKE);
                _room.setAdmireTarget(true);
                LogUtils.d(String.format("%s like %s at %d", accountData.getUID(), targetUID, _room.getSID()));
                if (_needWait) {
                    MainThread.sleep(2000);
                }
                // admireTarget was set true just above, so this test comes down to whether the
                // peer had already liked back.
                if (_room.isAdmireMe() && _room.isAdmireTarget()) {
                    _room.setInfinite(true);
                    _room.setBeginTime(System.currentTimeMillis());
                    AFFacade.get().sendNotification("FRIEND_BECAME", targetUID);
                }
                AFFriendData friendData = AFFacade.getFriendData();
                // The target becomes the selected friend whether or not the like was mutual.
                friendData.select(targetUID);
                AFFacade.get().sendUINotification("SEEK_UI_ADMIRE_OKAY");
                AFFacade.get().sendNotification("stat_random_chat_admire");
            }

            @Override
            public void onFailure(ReturnCode code) {
                LogUtils.e("Like failure:" + code);
                AFFacade.get().sendUINotification("SEEK_UI_ADMIRE_FAILURE");
            }
        });
        like.run();
        LogUtils.d("RoomAdmireSender: end");
        AFFacade.get().removeMediator(NAME);
    }
}
