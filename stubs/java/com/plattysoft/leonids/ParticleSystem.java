/*
 * Every method here has an empty body, so emitWithGravity starts no emission, unlike Leonids,
 * which animates particles.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for com.plattysoft.leonids.ParticleSystem (Leonids particle effects). It draws no
 * particles: the effect is decoration only.
 */
public class ParticleSystem {

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive, int parentViewId) {
    }

    public void setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
    }

    public void setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
    }

    public void setAcceleration(float acceleration, int angle) {
    }

    public void setFadeOut(long milliseconds) {
    }

    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond, int emittingTime) {
    }

    public void stopEmitting() {
    }
}
