/*
 * Forwards FriendDetailChanged, the only notification it lists, to the statistics fragment's
 * notifyDataChanged so the counters refresh. The fragment registers it on resume and removes it by
 * NAME when its view is destroyed.
 */
package com.x.dauglas.atfirstsight.views.chat;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class FriendStatisticsViewer extends Mediator {

    public static final String NAME = "FriendStatisticsViewer";


    public FriendStatisticsViewer(FriendStatisticsFragment fragment) {
        // The fragment is kept in a field instead of being passed as the view component.
        super(NAME, null);
        _fragment = fragment;
    }


    @Override
    public void handleNotification(INotification notification) {
        switch (notification.getName()) {
            case "FriendDetailChanged":
                _fragment.notifyDataChanged();
                break;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // Any new case in handleNotification must be added here too, or it is never delivered.
        return new String[]{
                "FriendDetailChanged"
        };
    }


    @Override
    public void onRegister() {
        LogUtils.d("FriendStatisticsViewer: register");
    }


    @Override
    public void onRemove() {
        LogUtils.w("FriendStatisticsViewer: remove");
    }


    private FriendStatisticsFragment _fragment;
}
