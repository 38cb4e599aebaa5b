/*
 * Drives a blanking screen from proximity events. On registration it creates an
 * AFProximitySensorListener bound to this mediator, and it passes each
 * "proximity_sensor_state_change" notification's Boolean body on to that listener. screenOff turns
 * the black screen on and off. The _isOff flag is shared by both directions of screenOff, so
 * repeated "off" requests open only one BlackScreenActivity.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import android.content.Intent;
import android.os.Handler;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.views.BlackScreenActivity;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.mediator.Mediator;

public class AFRoomProximitySensor extends Mediator {

    public static final String NAME = "ProximitySensor";

    /**
     * Exists only between onRegister and onRemove; onRemove unregisters it and clears the
     * reference.
     */
    private AFProximitySensorListener listener;
    /**
     * True from the moment the black screen is started until 500 ms after an "on" request, so any
     * "off" request inside that window is ignored.
     */
    private boolean _isOff = false;

    public AFRoomProximitySensor() {
        super(NAME, null);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] {
                "proximity_sensor_state_change"
        };
    }

    @Override
    public void handleNotification(INotification notification) {
        LogUtils.d("ProximitySensor: handle notification " + notification.getName());

        String action = notification.getName();

        switch (action) {
            case "proximity_sensor_state_change": {
                // The body must be a Boolean; any other type fails this cast.
                Boolean is_video = (Boolean)notification.getBody();
                listener.setVideo(is_video);
                break;
            }
        }
    }

    @Override
    public void onRegister() {
        listener = new AFProximitySensorListener(this);
        LogUtils.d("ProximitySensor: register.");
    }

    @Override
    public void onRemove() {
        listener.unRegister();
        listener = null;
        LogUtils.d("ProximitySensor: remove.");
    }

    public void screenOff(boolean off) {
        try {
            if (off && !_isOff) {
                _isOff = true;
                Intent blackIntent = new Intent(AFFacade.getContext(), BlackScreenActivity.class);
                AFFacade.getContext().startActivity(blackIntent);
            } else if (!off) {
                // The anonymous Runnable is invoked directly with run(), so the broadcast is sent
                // on the calling thread before screenOff returns.
                new Runnable() {
                    @Override
                    public void run() {
                        Intent videoIntent = new Intent();
                        videoIntent.setAction("android.intent.action.MY_RECEIVER");
                        AFFacade.getContext().sendBroadcast(videoIntent);

                        // A no-argument Handler posts to the calling thread's Looper, so the
                        // delayed reset of _isOff runs on that same thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                _isOff = false;
                            }
                        }, 500);
                    }
                }.run();
            }
        } catch (Exception e) {
            // Any exception from starting the activity or sending the broadcast is logged here and
            // not rethrown.
            LogUtils.d("ProximitySensor: screenOff Error: " + e);
        }
    }

}
