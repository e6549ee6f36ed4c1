/*
 * Thin static wrappers over android.util.Log. The one-argument methods log under "AISdk" and the
 * others under the caller's tag; d, log and e duplicate debug(tag, msg), debug(msg) and error(tag,
 * msg, t).
 */
package com.vivo.aisdk.support;

import android.util.Log;

/** The SDK's log, on android.util.Log under the tag "AISdk" unless a tag is given. */
public final class Logger {
    /**
     * The tag used by every overload that takes no tag argument.
     */
    private static final String TAG = "AISdk";

    private Logger() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Logs at debug level, the same as debug(msg).
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Passes the throwable to Log.e, which appends its stack trace.
     */
    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
