/*
 * Stand-in for the Alipay logging framework's entry (outside code that no registry serves): init
 * sets up the log context of the Alipay libraries; here their logs go to android.util.Log.
 */
package com.alipay.mobile.common.logging.api;

import android.content.Context;
import android.util.Log;

public final class LoggerFactory {
    private static Context context;

    private LoggerFactory() {
    }

    public static synchronized void init(Context appContext) {
        if (context == null) {
            context = appContext;
            Log.i("LoggerFactory", "logging of " + appContext.getPackageName() + " to android.util.Log");
        }
    }
}
