/*
 * Relays the outcome of an admire request to the SeekDelayFragment it was built with. A failure
 * re-enables that fragment's buttons, while SeekEndedViewer, which also listens for the same
 * failure, counts the retries. A success checks the session room: if isAdmireMe is true the whole
 * seek-ended screen closes and chat opens, otherwise the delay panel is replaced by
 * SeekAgainFragment.
 */
package com.x.dauglas.atfirstsight.views.seek;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class SeekDelayViewer extends Mediator {

    /**
     * Used both as the mediator name that SeekDelayFragment removes and, as the same text, as that
     * fragment's tag.
     */
    public static final String NAME = "SeekDelayViewer";

    private SeekDelayFragment _fragment;

    public SeekDelayViewer(SeekDelayFragment f) {
        super(NAME, null);
        _fragment = f;
    }

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": register.");
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": remove.");
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
            "SEEK_UI_ADMIRE_FAILURE",
            "SEEK_UI_ADMIRE_OKAY"
        };
    }

    @Override
    public void handleNotification(INotification notification) {
        switch (notification.getName()) {

            case "SEEK_UI_ADMIRE_FAILURE":
                _fragment.notifyAdmireFailure();
                break;

            case "SEEK_UI_ADMIRE_OKAY":
            {
                AFSessionRoom roomSession = AFFacade.getSessionRoom();
                // With no session room, the success notification changes nothing on screen.
                if (roomSession != null) {
                    if (roomSession.isAdmireMe()) {
                        // Closing the parent screen also removes this delay panel through
                        // SeekEndedFragment.onDestroyView, after which SessionUninstall,
                        // CHAT_UI_OPEN and WaitResume are sent in that order.
                        SeekEndedFragment.cancel();

                        AFFacade.get().sendNotification("SessionUninstall");
                        AFFacade.get().sendUINotification("CHAT_UI_OPEN");
                        AFFacade.get().sendNotification("WaitResume");
                    }
                    else {
                        // show admiring waiting view.
                        SeekAgainFragment.show();
                    }
                }
            }   break;

        }

    }

}
