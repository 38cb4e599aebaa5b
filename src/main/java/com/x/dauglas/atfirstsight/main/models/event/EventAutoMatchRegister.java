/*
 * Joins the current user to the auto-match event on a background thread and reports the result to
 * the UI. Registering the mediator triggers onRegister, which starts a thread running run(). run()
 * collects the account's credentials and sexual type plus the event's QID and school, then runs
 * the join request on that same thread. The result listener stores the registration in EventData
 * and notifies the UI. On both success and failure it removes the mediator, so a later register()
 * call can add it again under the same NAME.
 */
package com.x.dauglas.atfirstsight.main.models.event;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFJoinAutoMatchRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.SexualType;

import java.util.HashMap;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class EventAutoMatchRegister extends Mediator implements Runnable {

    public static final String NAME = "EventAutoMatchRegister";

    public EventAutoMatchRegister()
    {
        super(NAME, null);
    }

    public static void register()
    {
        AFFacade.get().registerMediator(new EventAutoMatchRegister());
    }

    public static void remove()
    {
        AFFacade.get().removeMediator(NAME);

    }

    @Override
    public void handleNotification(INotification notification)
    {
        super.handleNotification(notification);
    }

    @Override
    public String[] listNotificationInterests()
    {
        return super.listNotificationInterests();
    }

    @Override
    public void onRegister()
    {
        LogUtils.d(NAME + ": register");
        // The thread executes run() below, so the network request stays off the thread that
        // registered the mediator.
        new Thread(this).start();

    }

    @Override
    public void onRemove()
    {
        LogUtils.w(NAME + ": remove");
    }

    @Override
    public void run() {
        final EventData eventData = AFFacade.getEventData();
        AFAccountData accountData = AFFacade.getAccountData();
        String UID = accountData.getUID();
        String token = accountData.getToken();
        String QID = eventData.getQID();
        SexualType sexualType = accountData.getSexualType();
        // Captured as final so the success callback stores the same school that was sent, even if
        // EventData's school changes while the request is in flight.
        final String school = eventData.getSchoolName();
        LogUtils.i(NAME + String.format(": join %s", school));
        // The 3 and true sent here match the values the success branch writes back through
        // setLimit(3) and setOnlySchoolmate(true); change them together.
        AFJoinAutoMatchRequest request = new AFJoinAutoMatchRequest(UID, token, QID, 3, sexualType, school, true, new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> results) {
                LogUtils.i(NAME + ": join auto-match Okay");
                EventData eventData = AFFacade.getEventData();
                eventData.setRegisterStatus(true);
                eventData.setOnlySchoolmate(true);
                eventData.setSchoolName(school);
                eventData.setLimit(3);
                // FRIEND_PULL goes out on its own thread after a one-second sleep, so it is sent
                // about a second after the UI notification below. An interrupt only prints the
                // trace and the notification is still sent.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        AFFacade.get().sendNotification("FRIEND_PULL");
                    }
                });
                t.start();
                AFFacade.get().sendUINotification("EVENT_AUTOMATCH_REGISTER", true);
                EventAutoMatchRegister.remove();
            }

            @Override
            public void onFailure(ReturnCode code) {
                LogUtils.e(NAME + ": join auto-match " + code);
                AFFacade.get().sendUINotification("EVENT_AUTOMATCH_REGISTER", false);
                EventAutoMatchRegister.remove();
            }
        });
        // Executes the request directly on this worker thread instead of starting another one.
        request.run();
    }
}
