/*
 * Sends the user's auto-match settings to the server as a short-lived PureMVC mediator, with the
 * work done on a background thread. It builds one join request from the account's uid, token and
 * sexual type plus the event data's QID, limit, school name and only-schoolmate flag. On success
 * or failure it posts "EVENT_AUTOMATCH_UPDATE" to the UI with true or false and unregisters
 * itself.
 */
package com.x.dauglas.atfirstsight.main.models.event;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFJoinAutoMatchRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class EventAutoMatchInfoPusher extends Mediator implements Runnable {

    /**
     * The register/remove key; its value differs from the NAME of EventAutoMatchInfoUpdater, so
     * both mediators can be registered at once.
     */
    public static final String NAME = "EventAutoMatchInfoUpdater";

    public EventAutoMatchInfoPusher() {
        super(NAME, null);
    }

    public static void register() {
        AFFacade.get().registerMediator(new EventAutoMatchInfoPusher());
    }

    public static void remove() {
        AFFacade.get().removeMediator(NAME);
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
        LogUtils.d("EventAutoMatchInfoUpdater: register");

        // Starts run on its own thread so the request does not run on the registering thread.
        new Thread(this).start();
    }

    @Override
    public void onRemove() {
        LogUtils.w("EventAutoMatchInfoUpdater: remove");
    }

    @Override
    public void run() {
        AFAccountData accountData = AFFacade.getAccountData();
        EventData eventData = AFFacade.getEventData();

        // Values are read from account and event data at the moment run starts; later changes to
        // them are not sent.
        AFJoinAutoMatchRequest request = new AFJoinAutoMatchRequest(
                accountData.getUID(), accountData.getToken(),
                eventData.getQID(), eventData.getLimit(),
                accountData.getSexualType(), eventData.getSchoolName(),
                eventData.isOnlySchoolmate(),
                new AFAbstractRequest.OnResultListener() {
                    @Override
                    public void onSuccess(HashMap<String, Object> results) {
                        // The UI gets true before the mediator removes itself.
                        AFFacade.get().sendUINotification("EVENT_AUTOMATCH_UPDATE", true);

                        EventAutoMatchInfoPusher.remove();
                    }

                    @Override
                    public void onFailure(ReturnCode code) {
                        LogUtils.e("EventAutoMatchInfoUpdater: join auto-match " + code);

                        // Failure posts false and then unregisters, in the same order as the
                        // success path.
                        AFFacade.get().sendUINotification("EVENT_AUTOMATCH_UPDATE", false);

                        EventAutoMatchInfoPusher.remove();
                    }
                });
        // Called directly, so the request runs on the thread started in onRegister.
        request.run();
    }
}
