package com.facebook;

/**
 * Stand-in for com.facebook.Profile (Facebook Android SDK 4.x). The app uses it only as a type.
 */
public final class Profile {
}
