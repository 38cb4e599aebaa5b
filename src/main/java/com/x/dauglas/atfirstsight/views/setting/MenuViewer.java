/*
 * Mediator that keeps MenuFragment in step with the facade. It subscribes to a state reset, three
 * event-screen notifications and the update notification, and calls the matching fragment method
 * for each. The fragment registers it on resume and removes it when the fragment's view is
 * destroyed.
 */
package com.x.dauglas.atfirstsight.views.setting;

import com.lidroid.xutils.util.LogUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class MenuViewer extends Mediator {

    public static final String NAME = "MenuViewer";

    private MenuFragment _fragment;

    public MenuViewer(MenuFragment fragment) {
        super(NAME, null);
        _fragment = fragment;
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] { "setting_runnable_reset",
                "EVENT_LIST_UI_SHOW",
                "EVENT_AUTOMATCH_UI_SHOW",
                "EVENT_AUTOMATCH_UI_SHOW_NO_ANIM",
                "AutoUpdater_UI_Show" };
    }

    @Override
    public void handleNotification(INotification note) {
        String name = note.getName();
        // Only the listed names arrive, so no default branch is needed; all three event names lead
        // to the same marker refresh from the event model.
        switch (name) {
            case "setting_runnable_reset": {
                _fragment.notifyStateReset();
                break;
            }
            case "EVENT_LIST_UI_SHOW":
            case "EVENT_AUTOMATCH_UI_SHOW":
            case "EVENT_AUTOMATCH_UI_SHOW_NO_ANIM": {
                _fragment.notifyEventChanged();
                break;
            }
            case "AutoUpdater_UI_Show": {
                _fragment.notifyAutoUpdate();
                break;
            }
        }
    }

    @Override
    public void onRegister() {
        LogUtils.d("MenuViewer: register");
    }

    @Override
    public void onRemove() {
        LogUtils.w("MenuViewer: remove");
    }
}
