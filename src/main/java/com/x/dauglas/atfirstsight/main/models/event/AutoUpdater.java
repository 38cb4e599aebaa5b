/*
 * Checks for an app update once on a background thread and tells the UI what it found, as a
 * self-removing PureMVC mediator. When the account config was last pulled more than an hour ago,
 * it first registers an account synchronizer and blocks on waitForOkay, giving up if that fails.
 * It then compares the device version with the server's minimum and latest versions. A version
 * below the minimum raises the forced-update UI. Otherwise, unless an update is already recorded,
 * it stores whether a newer version exists and raises the normal update UI. Each path ends by
 * unregistering the mediator under NAME.
 */
package com.x.dauglas.atfirstsight.main.models.event;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountDataSynchronizer;
import com.x.dauglas.quickframework.utils.DeviceUtils;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AutoUpdater extends Mediator implements Runnable {

    public static final String NAME = "AutoUpdater";

    public AutoUpdater() {
        super(NAME, null);
    }

    public static void register() {
        AFFacade.get().registerMediator(new AutoUpdater());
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
        LogUtils.d("AutoUpdater: register");

        // run happens on a new thread because it can block on the synchronizer and reads several
        // data holders.
        new Thread(this).start();
    }

    @Override
    public void onRemove() {
        LogUtils.w("AutoUpdater: remove");
    }

    @Override
    public void run() {
        AFAccountData accountData = AFFacade.getAccountData();
        EventData eventData = AFFacade.getEventData();

        // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
        long hour = 60 * 60 * 1000;

        long latestPullTime = accountData.getPullConfigTime();
        long elapse = System.currentTimeMillis() - latestPullTime;
        // Example: last pull at t and now t + 3,600,001 ms gives an elapse just over the hour, so
        // a fresh sync runs; a pull time of 0 always triggers a sync.
        if (elapse > hour) {
            AFAccountDataSynchronizer synchronizer = new AFAccountDataSynchronizer();
            AFFacade.get().registerMediator(synchronizer);

            // A failed sync skips every version check and only unregisters.
            if (!synchronizer.waitForOkay()) {
                remove();
                return;
            }
        }

        String myVersion = DeviceUtils.getVersion();
        String version = accountData.getUpdateVersion();
        String minVersion = accountData.getUpdateMinVersion();

        LogUtils.d(String.format("AutoUpdater: version=%s server=%s min=%s", myVersion, version, minVersion));

        // check forced-update
        if (checkVersion(myVersion, minVersion)) {
            // The forced path does not consult eventData.isUpdate and leaves the event data
            // unchanged.
            AFFacade.get().sendUINotification("AutoUpdater_Force_UI_Show");
            remove();

        } else {
            // already updated
            if (eventData.isUpdate()) {
                remove();
                return;
            }

            boolean ret = checkVersion(myVersion, version);
            // When a newer version exists (ret true), the auto-update event is marked unread and
            // update is set; when none exists, it is marked read.
            eventData.setAutoUpdateEventReaded(!ret);
            eventData.setUpdate(ret);

            // The UI notification is sent whether or not a newer version was found; listeners read
            // the stored flags.
            AFFacade.get().sendUINotification("AutoUpdater_UI_Show");
            remove();
        }
    }

    /**
     * Returns true only when curVer is lower than verStr at the first of the first three
     * dot-separated parts that differ. Both strings need at least three integer parts, otherwise
     * indexing or Integer.valueOf throws.
     */
    private boolean checkVersion(String curVer, String verStr) {
        boolean ret = false;

        String[] cur = curVer.split("\\.");
        String[] cmp = verStr.split("\\.");

        // Example: "1.2.3" against "1.3.0" has equal first parts, then 2 < 3, so true. "1.10.0"
        // against "1.9.0" compares numbers, 10 > 9, so false. Equal versions finish the loop and
        // return false.
        for (int i = 0; i < 3; ++i) {
            int a = Integer.valueOf(cur[i]);
            int b = Integer.valueOf(cmp[i]);
            if (a < b) {
                ret = true;
                break;
            }
            // a higher leading part means the current version is already newer
            if (a > b) {
                break;
            }
        }

        return ret;
    }
}
