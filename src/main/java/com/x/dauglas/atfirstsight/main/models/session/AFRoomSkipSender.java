/*
 * Sends one "pass" for the given target and session id on a background thread, then unregisters
 * itself. Registering the mediator is what starts the work: onRegister spawns a thread that
 * executes run. run posts a statistics notification and executes an AFPassRequest with the current
 * account's UID and token. It reports the outcome as "SEEK_SKIP_UI_OKAY" or "SEEK_SKIP_UI_FAILED"
 * and finally removes the mediator by NAME.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFPassRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFRoomSkipSender extends Mediator implements Runnable {

    public static final String NAME = "room_skip_sender";

    private String _targetUID;
    private long _sid;

    public AFRoomSkipSender(String targetUID, long sid) {
        super(NAME, null);

        _targetUID = targetUID;
        _sid = sid;
    }

    @Override
    public void onRegister() {
        // Moves the network request off the thread that registered the mediator.
        new Thread(this).start();
    }

    @Override
    public void onRemove() {
    }

    @Override
    public String[] listNotificationInterests() {
        // PureMVC's default returns no interests, so this mediator never receives notifications.
        return super.listNotificationInterests();
    }

    @Override
    public void handleNotification(INotification notification) {
    }
    
    @Override
    public void run() {
        AFAccountData proxyAccount = AFFacade.getAccountData();

        AFFacade.get().sendNotification("stat_random_chat_pass");
        AFPassRequest passRequest = new AFPassRequest(proxyAccount.getUID(), proxyAccount.getToken(), _targetUID, _sid, new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> results) {
                AFFacade.get().sendUINotification("SEEK_SKIP_UI_OKAY");
            }

            @Override
            public void onFailure(ReturnCode error_code) {
                LogUtils.e("send pass cmd: " + error_code);
                AFFacade.get().sendUINotification("SEEK_SKIP_UI_FAILED");
            }
        });
        // run() executes the request on this worker thread, so the removal below happens only
        // after it returns.
        passRequest.run();

        // Removal is by the shared NAME, so whatever mediator is registered under that name is
        // removed.
        AFFacade.get().removeMediator(NAME);
    }
    

}
