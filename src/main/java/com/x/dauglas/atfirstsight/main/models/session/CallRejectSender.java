/*
 * Sends a call-reject request carrying a payload on a worker thread, then unregisters the mediator
 * named NAME. register is the entry point. If no mediator with that name exists, registering the
 * new sender starts its thread from onRegister. If one already exists, the new sender is not
 * registered and its run is started on a bare thread instead. Either way, run builds an
 * AFRejectCallRequest from the current account's UID and token plus the target, session id and
 * payload, executes it, logs the result and calls remove.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFRejectCallRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class CallRejectSender extends Mediator implements Runnable {

    public static final String NAME = "CallRejectSender";

    private String _targetUID;
    private long _sid;
    private String _payload;

    public static void register(String targetUID, long sid, String payload) {
        CallRejectSender sender = new CallRejectSender(targetUID, sid, payload);
        // PureMVC registration is keyed by NAME, so while a sender is registered a second one is
        // run directly instead of being registered.
        if (AFFacade.get().hasMediator(NAME)) {
            new Thread(sender).start();
        } else {
            AFFacade.get().registerMediator(sender);
        }
    }

    public static void remove() {
        AFFacade.get().removeMediator(NAME);
    }

    public CallRejectSender(String targetUID, long sid, String payload) {
        super(NAME, null);

        _targetUID = targetUID;
        _sid = sid;
        _payload = payload;
    }

    @Override
    public String[] listNotificationInterests() {
        return super.listNotificationInterests();
    }

    @Override
    public void handleNotification(INotification notification) {
        super.handleNotification(notification);
    }

    @Override
    public void onRegister() {
        LogUtils.d("CallRejectSender: register");
        new Thread(this).start();
    }

    @Override
    public void onRemove() {
        LogUtils.d("CallRejectSender: remove");
    }

    @Override
    public void run() {
        // Logs target and session as "uid-sid", e.g. "abc-42" for target "abc" and session 42.
        LogUtils.d("CallRejectSender: sending reject " + String.format("%s-%s", _targetUID, _sid));
        AFAccountData proxyAccount = AFFacade.getAccountData();

        AFRejectCallRequest request = new AFRejectCallRequest(proxyAccount.getUID(), proxyAccount.getToken(), _targetUID, _sid, _payload, new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> results) {
                LogUtils.d("CallRejectSender: reject OKAY");
            }

            @Override
            public void onFailure(ReturnCode error_code) {
                LogUtils.d("CallRejectSender: reject FAILED");
            }
        });
        request.run();

        // Removes by NAME, which also removes an earlier registered sender when this one was
        // started without registration.
        CallRejectSender.remove();
    }

}
