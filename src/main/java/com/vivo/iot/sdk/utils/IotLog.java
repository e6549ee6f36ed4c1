/*
 * Adds the IotScanSdk- prefix to every tag and forwards each call to Logger. Debug messages are
 * written only when DEBUG is set; the other levels are always written.
 */
package com.vivo.iot.sdk.utils;

import com.vivo.iot.sdk.IotScanManager;

import vivo.log.Logger;

public class IotLog {
    /**
     * Evaluated once, when this class is first loaded, so later changes to the manager's log or
     * server debug setting do not affect it.
     */
    public static final boolean DEBUG = IotScanManager.getInstance().logDebug() || IotScanManager.getInstance().serverDebug();
    private static final String TAG = "IotScanSdk-";

    public static void d(String tag, String msg) {
        if (DEBUG)
            Logger.debug(TAG + tag, msg);
    }

    public static void v(String tag, String msg) {
        Logger.verbose(TAG + tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.error(TAG + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Logger.error(TAG + tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Logger.info(TAG + tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger.warn(TAG + tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Logger.warn(TAG + tag, msg, tr);
    }
}
