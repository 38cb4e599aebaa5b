package com.x.dauglas.atfirstsight;

import com.lidroid.xutils.util.LogUtils;

/**
 * Logs an uncaught exception of the process before the previous handler (the system's, which ends
 * the process) gets it.
 */
public class AFUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler _previous;

    private AFUncaughtExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        _previous = previous;
    }

    public static void create() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof AFUncaughtExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new AFUncaughtExceptionHandler(current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.e("uncaught exception in " + thread.getName(), ex);
        if (_previous != null) {
            _previous.uncaughtException(thread, ex);
        }
    }
}
