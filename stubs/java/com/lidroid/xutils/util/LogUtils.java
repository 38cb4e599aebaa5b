// Stand-in for xUtils 2 (com.lidroid.xutils): log helpers over android.util.Log, tagged with the
// caller's class name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    // Frame 0 is this method, 1 the public log method, 2 its caller.
    private static StackTraceElement caller() {
        return new Throwable().getStackTrace()[2];
    }

    private static String tag(StackTraceElement e) {
        String name = e.getClassName();
        name = name.substring(name.lastIndexOf('.') + 1);
        int i = name.indexOf('$');
        return i > 0 ? name.substring(0, i) : name;
    }

    // withSite: the message also names the calling method and line.
    private static String site(StackTraceElement e, String msg, boolean withSite) {
        return withSite ? msg + " (" + e.getMethodName() + ":" + e.getLineNumber() + ")" : msg;
    }

    public static void d(String msg) { Log.d(tag(caller()), msg); }

    public static void d(String msg, Throwable tr) { Log.d(tag(caller()), msg, tr); }

    public static void d(String msg, boolean withSite) {
        StackTraceElement e = caller();
        Log.d(tag(e), site(e, msg, withSite));
    }

    public static void e(String msg) { Log.e(tag(caller()), msg); }

    public static void e(String msg, Throwable tr) { Log.e(tag(caller()), msg, tr); }

    public static void e(String msg, boolean withSite) {
        StackTraceElement e = caller();
        Log.e(tag(e), site(e, msg, withSite));
    }

    public static void i(String msg) { Log.i(tag(caller()), msg); }

    public static void v(String msg) { Log.v(tag(caller()), msg); }

    public static void w(String msg) { Log.w(tag(caller()), msg); }

    public static void w(String msg, Throwable tr) { Log.w(tag(caller()), msg, tr); }
}
