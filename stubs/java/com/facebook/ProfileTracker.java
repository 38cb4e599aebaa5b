package com.facebook;

/**
 * Stand-in for com.facebook.ProfileTracker (Facebook Android SDK 4.x). The stand-in SDK keeps no
 * profile, so it never reports a change.
 */
public abstract class ProfileTracker {

    public void stopTracking() {
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
