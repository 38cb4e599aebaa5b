/*
 * Shows a star background that drifts as the device is tilted, driven by the accelerometer. The
 * constructor scales and positions the image through a matrix. startAnimation fades the container
 * in, and once the fade ends it registers the sensor listener and starts one worker thread. The
 * listener turns changes in the X and Z readings into pending pixel motion in _move_x and _move_y.
 * The worker thread drains that motion in small steps and posts each step to the UI thread, where
 * the matrix is moved within bounds. stopAnimation hides the container and sets _stars_stop, which
 * ends the thread.
 */
package com.x.dauglas.atfirstsight.views.seek;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.quickframework.utils.DeviceUtils;

public class AFSeekingAnimation {

    private Activity _activity;

    private Matrix _matrix = new Matrix();

    /**
     * Size in pixels of the scaled stars image; the UI-thread clamp uses it to keep the image
     * edges covering the screen.
     */
    private int _stars_width;
    private int _stars_height;

    private SensorManager _sm;
    private Sensor _acceleromererSensor;
    private SensorEventListener _acceleromererListener;
    /**
     * Previous accelerometer X and Z readings, so each event adds only the change since the last
     * one.
     */
    private float _mLastX = 0;
    private float _mLastZ = 0;
    private float _x_change = 0;
    private float _y_change = 0;

    /**
     * Pending motion in pixels, which may be negative. The sensor adds to it, the worker thread
     * drains it toward zero, and both update it under the instance lock.
     */
    private volatile int _move_x = 0;
    private volatile int _move_y = 0;

    private FrameLayout _stars_container;
    private ImageView _starsImageView;

    /**
     * _starsRunning keeps a second worker thread from starting; _stars_stop asks the thread to
     * exit, and the thread clears it when it does.
     */
    private volatile boolean _starsRunning = false;
    private volatile boolean _stars_stop = false;
    private boolean _firstStart = true;

    private ObjectAnimator _animator;

    /**
     * Class Constructor
     *
     * @param activity activity
     * @param container stars container
     * @param stars stars image view
     */
    public AFSeekingAnimation(Activity activity, FrameLayout container, ImageView stars) {
        _activity = activity;
        _stars_container = container;
        _starsImageView = stars;

        // accelerometer sensor initialize
        _sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        _acceleromererSensor = _sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // stars image size calculate
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.seek_background_stars);
        // The height fills the screen and the width follows a fixed ratio of it: a screen height
        // of 2269 gives a width of 5225.
        _stars_height = DeviceUtils.SCREEN_HEIGHT_PIXELS;
        _stars_width = 5225 * DeviceUtils.SCREEN_HEIGHT_PIXELS / 2269;

        // set image location
        _matrix.postScale((float) _stars_height/bmp.getHeight(), (float) _stars_height/bmp.getHeight());
        _matrix.postTranslate(-(_stars_width - DeviceUtils.SCREEN_WIDTH_PIXELS) / 2, -_stars_height* 0.2f);
        stars.setImageMatrix(_matrix);
    }

    /**
     * Symbol get
     *
     * @param number get the number
     * @return the symbol of number
     */
    private int getSymbol(int number) {
        // Returns the sign as -1, 0 or 1; for example -37 gives -1.
        return number == 0 ? 0 : number / Math.abs(number);
    }

    /**
     * animation start method
     */
    public void startAnimation() {
        // The listener is built once and reused, so stopAnimation unregisters the same object that
        // was registered.
        if (_acceleromererListener == null)
            _acceleromererListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    float x = event.values[SensorManager.DATA_X];
                    float z = event.values[SensorManager.DATA_Z];

                    _x_change += event.values[SensorManager.DATA_X] - _mLastX;
                    _y_change += event.values[SensorManager.DATA_Z] - _mLastZ;

                    // On the very first event the last readings are still 0, so the delta would be
                    // the whole reading; it is discarded instead.
                    if (_firstStart) {
                        _x_change = 0;
                        _y_change = 0;
                        _firstStart = false;
                    }

                    synchronized (AFSeekingAnimation.this) {
                        // The thresholds filter out jitter, but while motion is still pending any
                        // change is added. Compound assignment truncates to int: an X change of
                        // 0.6 adds 60 pixels, and a Z change of 1.0 adds 25.
                        if (Math.abs(_x_change) > 0.5 || _move_x != 0) {
                            _move_x += 100 * _x_change;
                            _x_change = 0;
                        }
                        if (Math.abs(_y_change) > 0.8 || _move_y != 0) {
                            _move_y += 25 * _y_change;
                            _y_change = 0;
                        }
                    }
                    _mLastX = x;
                    _mLastZ = z;

                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };

        _stars_stop = false;

        // Fades the container to full opacity over 400 ms; the sensor and the thread start only if
        // the fade ends before a stop.
        _animator = ObjectAnimator.ofFloat(_stars_container, "alpha", 1).setDuration(400);
        _animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!_stars_stop) {

                    _sm.registerListener(_acceleromererListener, _acceleromererSensor, SensorManager.SENSOR_DELAY_GAME);

                    // Clears motion left over from an earlier run, so old tilt is not replayed.
                    synchronized (AFSeekingAnimation.this) {
                        _move_x = 0;
                        _move_y = 0;
                    }
                    if (!_starsRunning) {
                        _starsRunning = true;
                        Thread thread = new Thread(runnable);
                        thread.start();
                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        _animator.start();
    }

    /**
     * animation stop method
     */
    public void stopAnimation() {
        if (_animator != null && _animator.isRunning())
            _animator.cancel();
        _sm.unregisterListener(_acceleromererListener, _acceleromererSensor);
        // Hides the container at once. _stars_stop makes a fade that is still finishing skip its
        // setup, and it ends the worker thread on its next pass.
        _stars_container.setAlpha(0);
        _stars_stop = true;
    }

    // image matrix change thread
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Each pass, about every 4 ms, consumes one step of pending motion.
            while (true) {
                if (_move_x != 0 || _move_y != 0) {
                    final int _min_speed = 2;
                    final int _max_speed = 5;
                    // The horizontal step grows with the pending distance, divided by 24 and
                    // clamped to 2..5: 100 gives 4, and 300 gives 12, clamped to 5.
                    int _speed_x_coefficient = Math.abs(_move_x) / 24;

                    if (_speed_x_coefficient < _min_speed)
                        _speed_x_coefficient = _min_speed;
                    if (_speed_x_coefficient > _max_speed)
                        _speed_x_coefficient = _max_speed;

                    int _speed_x = 0;
                    int _speed_y = 0;

                    // The step has the opposite sign to the pending motion, so the image moves
                    // against it and adding the step moves the pending value toward zero. The
                    // vertical step is always 1 pixel.
                    if (_move_x != 0)
                        _speed_x = -getSymbol(_move_x) * _speed_x_coefficient;
                    if (_move_y != 0)
                        _speed_y = -getSymbol(_move_y);

                    // Prevents overshoot: a pending 1 with a step of -2 becomes a step of -1.
                    if (Math.abs(_move_x) < Math.abs(_speed_x))
                        _speed_x = -_move_x;
                    if (Math.abs(_move_y) < Math.abs(_speed_y))
                        _speed_y = -_move_y;

                    final int finalSpeed_x = _speed_x;
                    final int finalSpeed_y = _speed_y;
                    // The matrix is changed only on the UI thread; the steps are copied into
                    // finals for the posted Runnable.
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final int _margin_x = 0;
                            final double _margin_y = 0.4;

                            float[] numbers = new float[9];
                            _matrix.getValues(numbers);

                            int _speed_x = finalSpeed_x;
                            int _speed_y = finalSpeed_y;

                            // Clamps the translation to between -(stars width - screen width) and
                            // 0 horizontally, and between -0.4 × stars height and 0 vertically.
                            // For example, x at -3 with a step of +4 becomes a step of +3, landing
                            // at 0.
                            if (numbers[Matrix.MTRANS_X] + finalSpeed_x > _margin_x)
                                _speed_x = -(int) numbers[Matrix.MTRANS_X];
                            if (numbers[Matrix.MTRANS_X] + finalSpeed_x < _margin_x - (_stars_width - DeviceUtils.SCREEN_WIDTH_PIXELS))
                                _speed_x = -(_stars_width - DeviceUtils.SCREEN_WIDTH_PIXELS) - (int) numbers[Matrix.MTRANS_X];
                            if (numbers[Matrix.MTRANS_Y] + finalSpeed_y > 0)
                                _speed_y = -(int) numbers[Matrix.MTRANS_Y];
                            if (numbers[Matrix.MTRANS_Y] + finalSpeed_y < -_stars_height * _margin_y)
                                _speed_y = -(int) (_stars_height * _margin_y) - (int) numbers[Matrix.MTRANS_Y];
                            _matrix.postTranslate(_speed_x, _speed_y);
                            _starsImageView.setImageMatrix(_matrix);
                        }
                    });

                    // The pending motion drops by the unclamped step, so pushing against an edge
                    // still drains it.
                    synchronized (AFSeekingAnimation.this) {
                        _move_x += _speed_x;
                        _move_y += _speed_y;
                    }
                }

                // The thread clears both flags on exit, so the next startAnimation can start a
                // fresh thread.
                if (_stars_stop) {
                    _stars_stop = false;
                    _starsRunning = false;
                    return;
                }

                try {
                    Thread.sleep(4);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
