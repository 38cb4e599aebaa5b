/*
 * Mediator for the seek-ended screen that reacts to a skipped delay, failed admires and an added
 * friend. It reads and updates the admire retry counter in SeekData, which SeekEndedFragment
 * resets to 0 each time the screen is created. Closing the screen goes through
 * SeekEndedFragment.cancel, whose onDestroyView also removes this mediator.
 */
package com.x.dauglas.atfirstsight.views.seek;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.seek.SeekData;
import com.x.dauglas.atfirstsight.views.common.AFToast;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class SeekEndedViewer extends Mediator {

    /**
     * This name also serves as the tag under which SeekEndedFragment is shown, cancelled and
     * removed from the fragment helper, so the three must stay equal.
     */
    public static final String NAME = "SessionEndedViewer";

    private SeekEndedFragment _fragment;

    public SeekEndedViewer(SeekEndedFragment f) {
        super(NAME, null);
        _fragment = f;
    }

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": register");
    }

    @Override
    public void onRemove() {
        LogUtils.d(NAME + ": remove");
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
            "SEEK_DELAY_UI_SKIPPED",
            "SEEK_UI_ADMIRE_FAILURE",
            "FRIEND_UI_ADDED"
        };
    }

    @Override
    public void handleNotification(INotification notification) {
        SeekData seekProfile = AFFacade.getSeekData();

        switch (notification.getName()) {

            case "SEEK_DELAY_UI_SKIPPED":
                _fragment.notifyDateEnd();
                break;

            case "SEEK_UI_ADMIRE_FAILURE":
            {
                // Starting from 0, if each increment adds one, the first two failures each show a
                // toast (counter becomes 1, then 2) and the third closes the screen and sends
                // WaitResume.
                if (seekProfile.getSeekAdmireRetry() >= 2) {
                    SeekEndedFragment.cancel();
                    AFFacade.get().sendNotification("WaitResume");
                    return;
                }
                seekProfile.incrementSeekAdmireRetry();
                String text = AFFacade.getContext().getString(R.string.seek_admire_failed);
                AFToast.showStartIcon(AFFacade.getContext(), R.mipmap.toast_ic_video, text);
            }   break;

            // SeekViewer also listens for FRIEND_UI_ADDED and refreshes its badge, so both
            // mediators act on the same notification.
            case "FRIEND_UI_ADDED":
                SeekEndedFragment.cancel();
                AFFacade.get().sendUINotification("CHAT_UI_OPEN");
                AFFacade.get().sendNotification("WaitResume");
                break;

        }
    }
}
