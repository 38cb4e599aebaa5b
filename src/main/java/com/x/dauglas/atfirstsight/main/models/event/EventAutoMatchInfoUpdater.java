/*
 * Loads the user's existing QR auto-match registration from the server into the event data as a
 * self-removing PureMVC mediator. On its own thread it sends one request with the account's uid
 * and token. On success, if the result holds a non-empty "AUTO_MATCH_INFO" list, the first entry's
 * school, limit and only-schoolmate flag are copied and the user is marked registered. Success
 * then always sets updateAlready, posts "EVENT_AUTOMATCH_UPDATE" true and unregisters. Failure
 * unregisters and posts false.
 */
package com.x.dauglas.atfirstsight.main.models.event;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFMyQRAutoMatchRequest;
import com.x.dauglas.atfirstsight.thrift.QRAutoMatchInfo;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;

import java.util.HashMap;
import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class EventAutoMatchInfoUpdater extends Mediator implements Runnable {

    /**
     * Register/remove key; distinct from the NAME used by EventAutoMatchInfoPusher.
     */
    public static final String NAME = "EventAutoMatchInfoReceiver";

    public EventAutoMatchInfoUpdater() {
        super(NAME, null);
    }

    public static void register() {
        AFFacade.get().registerMediator(new EventAutoMatchInfoUpdater());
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
        LogUtils.d("EventAutoMatchInfoReceiver: register");

        // run goes to a new thread so the request stays off the registering thread.
        new Thread(this).start();
    }

    @Override
    public void onRemove() {
        LogUtils.w("EventAutoMatchInfoReceiver: remove");
    }

    @Override
    public void run() {
        AFAccountData accountData = AFFacade.getAccountData();
        EventData eventData = AFFacade.getEventData();

        AFMyQRAutoMatchRequest request = new AFMyQRAutoMatchRequest(accountData.getUID(), accountData.getToken(), new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> results) {
                // An empty result map skips the copy but still counts as an update below.
                if (results.size() > 0) {
                    // Unchecked cast of the map value; a missing key yields null, which the next
                    // check handles.
                    List<QRAutoMatchInfo> autoMatchInfos = (List<QRAutoMatchInfo>) results.get("AUTO_MATCH_INFO");
                    if (autoMatchInfos != null && autoMatchInfos.size() > 0) {
                        eventData.setRegisterStatus(true);
                        // Only the first entry is used; any further entries are ignored.
                        eventData.setSchoolName(autoMatchInfos.get(0).getSchool());
                        eventData.setLimit(autoMatchInfos.get(0).getLimit());
                        eventData.setOnlySchoolmate(autoMatchInfos.get(0).isOnly_match_schoolmate());
                    }
                }

                // Set even when no registration was found, so it records that the fetch finished,
                // not that the user is registered.
                eventData.setUpdateAlready(true);

                AFFacade.get().sendUINotification("EVENT_AUTOMATCH_UPDATE", true);

                EventAutoMatchInfoUpdater.remove();
            }

            @Override
            public void onFailure(ReturnCode code) {
                // On failure the mediator unregisters before the UI gets false, the reverse of the
                // success order.
                EventAutoMatchInfoUpdater.remove();

                AFFacade.get().sendUINotification("EVENT_AUTOMATCH_UPDATE", false);
            }
        });
        request.run();
    }
}
