/*
 * Runs a looping season display behind the seek screen. An ImageSwitcher background changes on a
 * timer thread, and particle effects play for seasons 3 and 4. waitingAnimeStart disables the
 * toggles, shows spring, and after 800 ms starts the thread. Each cycle the thread advances
 * _season (1→2→3→4→1) and posts an emitter stop and a background swap to the UI thread. The end of
 * each fade-in posts _emitterRunnable, which creates the leaf or snow emitters. waitingAnimeStop
 * sets _season to -1, which ends the loop, then stops the emitters and hides the background. The
 * setters supply timing and particle counts.
 */
package com.x.dauglas.atfirstsight.views.seek;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ToggleButton;

import com.plattysoft.leonids.ParticleSystem;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;

import java.util.ArrayList;

public class AFWaitingAnimation {

    private Activity _activity;
    private ToggleButton _toggleSeek;
    private ToggleButton _toggleWait;
    private ImageSwitcher _waitingBackground;
    private ArrayList<ParticleSystem> _particleAutumn = new ArrayList<>();
    private ArrayList<ParticleSystem> _particleWinter = new ArrayList<ParticleSystem>();
    /**
     * _season holds 1 to 4 while running and -1 when stopped; _startSeason is the value it is
     * reset to at start and after winter.
     */
    private int _startSeason;
    private volatile int _season = -1;
    /**
     * Milliseconds the thread sleeps between season changes.
     */
    private int _seasonCycle;
    /**
     * Emission length in milliseconds, derived from _emissionRounds.
     */
    private int _emitingTime;
    /**
     * Particles per second passed to emitWithGravity; multiplied by _emissionRounds, they also
     * size each particle pool.
     */
    private int _autumnCount;
    private int _winterCount;
    private int _emissionRounds;
    private Runnable _animationRunnable;
    private Runnable _backgroundRunnable;
    private Runnable _emitterRunnable;
    private Thread _animationThread;

    /**
     * Class Constructor
     */
    public AFWaitingAnimation() {
        initialize(AFFacade.getActivity());
    }

    /**
     * Class Constructor
     *
     * @param activity activity
     */
    public AFWaitingAnimation(Activity activity) {
        initialize(activity);
    }

    /**
     * animation thread stop
     */
    private void stopAnimationThread() {
        // Interrupting wakes the runnable from sleep so it breaks out. An interrupt that arrives
        // during seasonChanged stays pending, so the next sleep throws at once.
        if (_animationThread != null) {
            _animationThread.interrupt();
            _animationThread = null;
        }
        System.gc();
    }

    /**
     * animation thread initialization
     */
    private void initAnimationThread() {
        // Stops any previous thread first, so two loops do not advance _season together.
        stopAnimationThread();
        // The first step lands on _startSeason % 4 + 1: a start of 0 shows spring (1).
        _season = _startSeason;
        _animationThread = new Thread(_animationRunnable);
        _animationThread.start();
    }

    /**
     * animation initialize
     */
    public void initialize(Activity activity) {
        AFBranch.get().setEmissionConfig(this);
        _activity = activity;
        _particleAutumn = new ArrayList<>();
        _particleWinter = new ArrayList<>();

        // The runnables are created once; a later initialize keeps them, and they read the current
        // fields through the outer instance.
        if (_animationRunnable == null) {
            _animationRunnable = new Runnable() {
                @Override
                public void run() {
                    // seasonChanged runs immediately and then the thread sleeps one cycle. The
                    // loop ends when _season turns negative or the sleep is interrupted.
                    while (_season >= 0) {
                        seasonChanged();
                        System.gc();
                        try {
                            Thread.sleep(_seasonCycle);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            };
        }
        if (_backgroundRunnable == null) {
            _backgroundRunnable = new Runnable() {
                @Override
                public void run() {
                    int currentResource;
                    // Seasons 1 to 4 map to spring, summer, autumn and winter; any other value
                    // shows spring.
                    switch (_season) {
                        case 1:
                            currentResource = R.mipmap.seek_background_spring;
                            break;
                        case 2:
                            currentResource = R.mipmap.seek_background_summer;
                            break;
                        case 3:
                            currentResource = R.mipmap.seek_background_autumn;
                            break;
                        case 4:
                            currentResource = R.mipmap.seek_background_winter;
                            break;
                        default:
                            currentResource = R.mipmap.seek_background_spring;
                            break;
                    }
                    // The image is set on the hidden view, and showNext plays the fade pair; the
                    // end of the fade-in triggers emitterCreator.
                    _waitingBackground.getNextView().setBackgroundResource(currentResource);

                    _waitingBackground.showNext();
                }
            };
        }
        if (_emitterRunnable == null) {
            _emitterRunnable = new Runnable() {
                @Override
                public void run() {
                    System.gc();
                    // Only seasons 3 and 4 emit. In other seasons nothing new starts, and
                    // seasonChanged has already stopped the earlier emitters.
                    switch (_season) {
                        case 3:
                            _particleAutumn.clear();
                            // The pool size matches the rate times the emitting seconds: a count
                            // of 10 with 3 rounds gives 30 particles, emitted at 10 per second for
                            // 3000 ms, each living 5000 ms.
                            _particleAutumn.add(new ParticleSystem(_activity, _autumnCount * _emissionRounds, R.mipmap.waiting_leaf_1, 5000, R.id.viewpager_home));
                            _particleAutumn.add(new ParticleSystem(_activity, _autumnCount * _emissionRounds, R.mipmap.waiting_leaf_2, 5000, R.id.viewpager_home));
                            _particleAutumn.add(new ParticleSystem(_activity, _autumnCount * _emissionRounds, R.mipmap.waiting_leaf_3, 5000, R.id.viewpager_home));
                            _particleAutumn.add(new ParticleSystem(_activity, _autumnCount * _emissionRounds, R.mipmap.waiting_leaf_4, 5000, R.id.viewpager_home));
                            for (int i = 0; i < _particleAutumn.size(); i++) {
                                _particleAutumn.get(i).setSpeedModuleAndAngleRange(0.04f, 0.1f, 30, 150);
                                _particleAutumn.get(i).setRotationSpeedRange(120, 360);
                                _particleAutumn.get(i).setAcceleration(0.00004f, 90);
                                _particleAutumn.get(i).setFadeOut(1000);
                            }
                            // Each particle system is paired by index with its own emitter view.
                            _particleAutumn.get(0).emitWithGravity(_activity.findViewById(R.id.emitter_autumn_1), 0, _autumnCount, _emitingTime);
                            _particleAutumn.get(1).emitWithGravity(_activity.findViewById(R.id.emitter_autumn_2), 0, _autumnCount, _emitingTime);
                            _particleAutumn.get(2).emitWithGravity(_activity.findViewById(R.id.emitter_autumn_3), 0, _autumnCount, _emitingTime);
                            _particleAutumn.get(3).emitWithGravity(_activity.findViewById(R.id.emitter_autumn_4), 0, _autumnCount, _emitingTime);
                            break;
                        case 4:
                            _particleWinter.clear();
                            _particleWinter.add(new ParticleSystem(_activity, _winterCount * _emissionRounds, R.mipmap.waiting_snow_1, 5500, R.id.viewpager_home));
                            _particleWinter.add(new ParticleSystem(_activity, _winterCount * _emissionRounds, R.mipmap.waiting_snow_2, 5500, R.id.viewpager_home));

                            for (int i = 0; i < _particleWinter.size(); i++) {
                                _particleWinter.get(i).setSpeedModuleAndAngleRange(0.01f, 0.1f, 60, 120);
                                _particleWinter.get(i).setRotationSpeedRange(128, 256);
                                _particleWinter.get(i).setAcceleration(0.00003f, 90);
                                _particleWinter.get(i).setFadeOut(1500);
                            }
                            _particleWinter.get(0).emitWithGravity(_activity.findViewById(R.id.emitter_winter_1), 0, _winterCount, _emitingTime);
                            _particleWinter.get(1).emitWithGravity(_activity.findViewById(R.id.emitter_winter_2), 0, _winterCount, _emitingTime);

                            // After winter, _season resets to _startSeason and the next step is
                            // computed from it: a start of 2 makes autumn (3) come next rather
                            // than spring.
                            _season = _startSeason;
                            break;
                    }
                }
            };
        }

    }

    /**
     * animation start
     */
    public void waitingAnimeStart() {
        // The toggles stay unclickable until the delayed start below has launched the thread.
        _toggleSeek = (ToggleButton) _activity.findViewById(R.id.seek_button_seek);
        _toggleWait = (ToggleButton) _activity.findViewById(R.id.seek_button_wait);
        _toggleSeek.setClickable(false);
        _toggleWait.setClickable(false);

        _waitingBackground = (ImageSwitcher) _activity.findViewById(R.id.waiting_background);
        AlphaAnimation fadeOut = (AlphaAnimation) AnimationUtils.loadAnimation(_activity, R.anim.fragment_background_fade_out);
        final AlphaAnimation fadeIn = (AlphaAnimation) AnimationUtils.loadAnimation(_activity, R.anim.fragment_background_fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                emitterCreator();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        _waitingBackground.getCurrentView().setBackgroundResource(R.mipmap.seek_background_spring);
        _waitingBackground.setVisibility(View.VISIBLE);
        _waitingBackground.setAlpha(1);
        _waitingBackground.setInAnimation(fadeIn);
        _waitingBackground.setOutAnimation(fadeOut);

        // Starts the season thread 800 ms after the background is shown.
        _waitingBackground.postDelayed(new Runnable() {
            @Override
            public void run() {
                initAnimationThread();
                _toggleSeek.setClickable(true);
                _toggleWait.setClickable(true);
            }
        }, 800);
    }

    /**
     * animation stop
     */
    public void waitingAnimeStop() {
        synchronized (this) {
            // Set under the same lock as the step in seasonChanged, so a step that is running
            // cannot overwrite the -1.
            _season = -1;
        }
        if (_waitingBackground != null)
            _waitingBackground.post(new Runnable() {
                @Override
                public void run() {
                    _toggleSeek.setClickable(false);
                    _toggleWait.setClickable(false);
                    stopAllEmitter();
                    stopAnimationThread();
                    _waitingBackground.setAlpha(0);
                    _waitingBackground.setVisibility(View.GONE);

                    // short delay to avoid repeated clicks
                    _toggleWait.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _toggleSeek.setClickable(true);
                            _toggleWait.setClickable(true);
                        }
                    }, 800);
                }
            });
    }

    /**
     * all emitter stop
     */
    public void stopAllEmitter() {
        // Stops emission on every system from the latest autumn and winter rounds; particles
        // already on screen are left to the library.
        if (_particleAutumn != null) {
            for (int i = 0; i < _particleAutumn.size(); i++) {
                _particleAutumn.get(i).stopEmitting();
            }
        }
        if (_particleWinter != null) {
            for (int i = 0; i < _particleWinter.size(); i++) {
                _particleWinter.get(i).stopEmitting();
            }
        }
    }

    /**
     * different season animation
     */
    private void seasonChanged() {
        synchronized (this) {
            // The check and the increment are locked together with waitingAnimeStop. The increment
            // wraps 4 to 1, since 4 % 4 + 1 = 1.
            if (_season < 0) return;
            _season = _season % 4 + 1;
        }

        // Both posts run on the UI thread in order: the old emitters stop before the background
        // changes.
        _waitingBackground.post(new Runnable() {
            @Override
            public void run() {
                stopAllEmitter();
            }
        });
        _waitingBackground.post(_backgroundRunnable);
    }

    /**
     * particle animation creator
     */
    private void emitterCreator() {
        _waitingBackground.post(_emitterRunnable);
    }

    public void setStartSeason(int startSeason) {
        _startSeason = startSeason;
    }

    public void setSeasonCycle(int seasonCycle) {
        _seasonCycle = seasonCycle;
    }

    public void setEmissionRounds(int emissionRounds) {
        _emissionRounds = emissionRounds;
        // Rounds become milliseconds: 3 rounds give 3000 ms.
        _emitingTime = _emissionRounds * 1000 + 0;
    }

    public void setAutumnEmittance(int autumnEmittance) {
        _autumnCount = autumnEmittance;
    }

    public void setWinterEmittance(int winterEmittance) {
        _winterCount = winterEmittance;
    }

}
