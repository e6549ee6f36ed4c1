/*
 * Thin static wrapper with one method per log level, from verbose to error. The short names d and
 * i forward to debug and info, so both spellings log at the same level. It keeps no state and
 * cannot be instantiated.
 */
package com.vivo.scanner.util;

import android.util.Log;

/**
 * The app's log: each call goes to android.util.Log under the caller's tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
