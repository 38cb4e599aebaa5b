/*
 * Fetches per-school statistics for the auto-match event on a background thread and hands them to
 * EventData. Registering the mediator starts run(), which builds the request with EventData's QID
 * and runs it on that thread. Success stores the SCHOOL_STATS result and sends
 * EVENT_AUTOMATCH_SCHOOL_STATS_UPDATE with true, while failure sends it with false. Either way the
 * mediator removes itself, so it can be registered again.
 */
package com.x.dauglas.atfirstsight.main.models.event;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.network.AFAbstractRequest;
import com.x.dauglas.atfirstsight.network.requests.AFSchoolStatsRequest;
import com.x.dauglas.atfirstsight.thrift.ReturnCode;
import com.x.dauglas.atfirstsight.thrift.SchoolStat;

import java.util.HashMap;
import java.util.List;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class EventSchoolStatsUpdater extends Mediator implements Runnable {

    /**
     * The registered name differs from the class name; register() and remove() both use this
     * constant, so any lookup of the mediator must use it too.
     */
    public static final String NAME = "EventSchoolStatsGetter";

    public EventSchoolStatsUpdater()
    {
        super(NAME, null);
    }

    public static void register()
    {
        AFFacade.get().registerMediator(new EventSchoolStatsUpdater());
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
        AFSchoolStatsRequest request = new AFSchoolStatsRequest( eventData.getQID(), new AFAbstractRequest.OnResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> results) {
                // The cast is unchecked, so the element types are not verified here; the returned
                // list replaces the previous one as is.
                eventData.setSchoolStatList((List<SchoolStat>)results.get("SCHOOL_STATS"));
                AFFacade.get().sendUINotification("EVENT_AUTOMATCH_SCHOOL_STATS_UPDATE", true);
                EventSchoolStatsUpdater.remove();
            }

            @Override
            public void onFailure(ReturnCode code) {
                AFFacade.get().sendUINotification("EVENT_AUTOMATCH_SCHOOL_STATS_UPDATE", false);
                EventSchoolStatsUpdater.remove();
            }
        });
        request.run();
    }
}
