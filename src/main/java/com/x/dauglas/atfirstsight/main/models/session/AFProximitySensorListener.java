/*
 * Dims the screen during a voice call while something is close to the proximity sensor, and
 * restores it when the object moves away. The constructor registers this listener for the default
 * proximity sensor. onSensorChanged compares each reading with the sensor's maximum range and
 * calls the room sensor only when the near or far state flips. setVideo turns this off for video
 * calls and brings the screen back, and unRegister restores the screen and detaches the listener.
 */
package com.x.dauglas.atfirstsight.main.models.session;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;

public class AFProximitySensorListener implements SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    /**
     * Stays 0 when the device has no proximity sensor. No distance is then both at least 0 and
     * below 0, so the screen is never turned off.
     */
    private float maximumRange;
    /**
     * Remembers the last state sent, so screenOff is called only on a change and not on every
     * reading.
     */
    private boolean _screenOff = false;
    /**
     * Starts true, so readings are ignored until setVideo(false) marks the call as voice only.
     */
    private boolean _isVideo = true;
    private AFRoomProximitySensor mRoomSensor;

    public AFProximitySensorListener(AFRoomProximitySensor roomSensor) {
        mRoomSensor = roomSensor;
        mSensorManager = (SensorManager) AFFacade.getContext().getSystemService(Context.SENSOR_SERVICE);
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(this, mProximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        if (mProximitySensor != null) {
            maximumRange = mProximitySensor.getMaximumRange();
        }
        LogUtils.d("ProximitySensor register");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        // With a maximum range of 5.0, a reading of 0.0 counts as near and turns the screen off; a
        // reading of 5.0 equals the maximum, counts as far and turns it back on.
        boolean inRange = (distance >= 0.0 && distance < maximumRange);
        LogUtils.v("ProximitySensor onSensorChanged distance = " + distance +
                "; inRange = " + inRange);
        try {
            if (!_isVideo) {
                if (inRange && !_screenOff) {
                    _screenOff = true;
                    mRoomSensor.screenOff(true);
                } else if (!inRange && _screenOff) {
                    _screenOff = false;
                    mRoomSensor.screenOff(false);
                }
            }

        } catch (Exception e) {
            LogUtils.v("ProximitySensor onSensorChanged Exception = " + e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        LogUtils.v("ProximitySensor onAccuracyChanged: sensor = " + sensor + "; i = " + i);
    }

    public void unRegister() {
        try {
            // The screen is restored before the listener detaches, so it does not stay dark after
            // unregistering.
            mRoomSensor.screenOff(false);
            mSensorManager.unregisterListener(this, mProximitySensor);
            mProximitySensor = null;
            mSensorManager = null;
        } catch (Exception e) {
            // already unregistered
        }
        LogUtils.v("ProximitySensor unRegister");
    }

    public void setVideo(boolean isVideo) {
        LogUtils.v("ProximitySensor setVideo isVideo + " + isVideo);
        _isVideo = isVideo;
        if (isVideo) {
            _screenOff = false;
            mRoomSensor.screenOff(false);
        }
    }
}
