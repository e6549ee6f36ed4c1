/*
 * Stand-in for the vendor logging library vivo.log.Logger (not served by any registry): the forms
 * its callers use (com.vivo.security, com.vivo.analytics.web, the IoT SDK's IotLog), written to
 * android.util.Log.
 */
package vivo.log;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }
}
