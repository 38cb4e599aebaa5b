/*
 * Begins seeking. It initialises the seek UI, sets the seek count to 3, tears down any earlier
 * session and records SEEK_START as the next command on the Facebook data. A feature check then
 * picks the path: a checker that is not okay makes the UI report a failed start. Otherwise the
 * command blocks until the tutorial flag is set, registers a new session room and a runtime seeker
 * with zeroed seek timers, and reports success to the UI and statistics.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.seek.AFRuntimeSeeker;
import com.x.dauglas.atfirstsight.main.models.session.AFSessionRoom;
import com.x.dauglas.atfirstsight.main.models.session.FeatureChecker;
import com.x.dauglas.atfirstsight.main.models.tutorial.TutorialData;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFSeekStartCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {

        LogUtils.d("start seeking.");

        AFFacade.get().sendUINotification("SeekUiInit");

        AFFacade.getSeekData().setSeekCount(3);

        AFFacade.get().sendNotification("SessionUninstall");
        AFFacade.get().sendNotification("SessionWaitForUninstall");

        AFFacade.getFacebookData().setNextCommand("SEEK_START");

        FeatureChecker checker = FeatureChecker.register(true, false);
        // A null checker counts as passing, so only an explicit not-okay result stops the start.
        if (checker != null && !checker.isOkay()) {
            AFFacade.get().sendUINotification("SeekUiStartFailed");
        } else {
            AFFacade.get().sendUINotification("SeekUiStart");
            waitForTutorialEnd();

            AFFacade.get().registerMediator(new AFSessionRoom(true, true));
            AFFacade.getStatInfoProxy().setSeekTime(0L);
            AFFacade.getStatInfoProxy().setSeekAsyncTime(0L);
            AFFacade.get().registerMediator(new AFRuntimeSeeker());
            AFFacade.get().sendUINotification("SeekUiStartOkay");
            AFFacade.get().sendNotification("stat_seek_switch", AFStatType.SWITCH_TYPE.SWITCH_TYPE_ON);
        }
    }

    /**
     * Polls the tutorial data once a second on the calling thread and returns only when
     * isDisplayTutorialSeeking becomes true, so the result is always true.
     */
    private boolean waitForTutorialEnd() {
        TutorialData proxy = AFFacade.getTutorialData();
        while (!proxy.isDisplayTutorialSeeking()) {
            MainThread.sleep(1000L);
            LogUtils.d("waiting for tutorial end.");
        }
        return true;
    }

}
