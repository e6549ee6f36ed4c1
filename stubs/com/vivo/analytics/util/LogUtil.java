/*
 * Stand-in for the vendor analytics SDK's LogUtil, written to android.util.Log.
 */
package com.vivo.analytics.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
