/*
 * Watches a newly set up room and ends the session if it does not connect within 30 seconds.
 * Registering starts a thread that checks room.isConnected every 500 ms. A connection ends the
 * watch quietly; a timeout records an interrupted ending, notifies the UI and uninstalls the
 * session. SESSION_ALIVE_INTERRUPT or removal clears the running flag to stop early, and run
 * removes the mediator by name whenever its loop ends.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFRoomAliveKeeper extends Mediator implements Runnable {
    public static final String NAME = "room_keeper";

    /**
     * Set on the facade's thread and read by the worker loop, so it is only accessed through the
     * synchronized accessors.
     */
    private boolean running;
    private AFSessionRoom _room;

    public AFRoomAliveKeeper(AFSessionRoom room) {
        super(NAME, null);
        _room = room;
    }

    public boolean isRunning() {
        synchronized (this) {
            return running;
        }
    }

    public void setRunning(boolean running) {
        synchronized (this) {
            this.running = running;
        }
    }

    @Override
    public void handleNotification(INotification notification) {
        switch (notification.getName()) {
            case "SESSION_ALIVE_INTERRUPT": {
                setRunning(false);
                AFFacade.get().removeMediator(NAME);
            }
            break;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "SESSION_ALIVE_INTERRUPT",
        };
    }

    @Override
    public void onRegister() {
        setRunning(true);
        new Thread(this).start();
        LogUtils.d("SessionKeeper: register");
    }

    @Override
    public void onRemove() {
        setRunning(false);
        LogUtils.d("SessionKeeper: remove");
    }

    @Override
    public void run() {
        long beginTime = System.currentTimeMillis();
        while (isRunning()) {
            MainThread.sleep(500);
            // The sleep comes before the first check, so even a room that is already connected is
            // noticed only after 500 ms.
            if (_room.isConnected()) {
                break;
            }
            // give up if the room is still not connected after 30 seconds
            if (System.currentTimeMillis() - beginTime > 30000L) {
                AFFacade.get().sendNotification("stat_random_chat_error");
                RoomData roomData = AFFacade.getRoomData();
                roomData.setEndedType(RoomData.EndType.kINTERRUPT);
                AFFacade.get().sendUINotification("RTC_UI_INTERRUPT");
                // A short pause between the interrupt shown in the UI and the session teardown.
                MainThread.sleep(500);
                AFFacade.get().sendNotification("SessionUninstall");
                break;
            }
        }
        // Reached on every way out of the loop: connected, timed out or stopped.
        AFFacade.get().removeMediator(NAME);
    }
}
