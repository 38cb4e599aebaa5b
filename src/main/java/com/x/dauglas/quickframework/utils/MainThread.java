package com.x.dauglas.quickframework.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread, and sleeps without a checked exception.
 */
public class MainThread {

    private static final Handler _handler = new Handler(Looper.getMainLooper());

    public static void run(Runnable runnable) {
        _handler.post(runnable);
    }

    public static void runDelay(Runnable runnable, long delayMillis) {
        _handler.postDelayed(runnable, delayMillis);
    }

    /**
     * An interrupt ends the sleep early and is kept as the thread's interrupted flag.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
