/*
 * Stand-in for the vendor security SDK's VLog: the log calls of MobileAgentManager and
 * SecuritySignature, written to android.util.Log.
 */
package com.vivo.security.utils;

import android.util.Log;

public final class VLog {
    private VLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
