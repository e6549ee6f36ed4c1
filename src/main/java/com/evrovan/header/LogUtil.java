/*
 * Wraps android.util.Log so that each of the four log levels is gated by one process-wide switch
 * that can be flipped at runtime.
 */
package com.evrovan.header;

import android.util.Log;

public class LogUtil {

    /**
     * Public and mutable, so it can be changed directly as well as through setDumpLog; logging is
     * on by default.
     */
    public static boolean DUMP_LOG = true;

    public static boolean isDumpLog() {
        return DUMP_LOG;
    }

    /**
     * Returns the value just stored, so a caller can read back the new state in one call.
     */
    public static boolean setDumpLog(boolean dumpLog) {

        DUMP_LOG = dumpLog;
        return DUMP_LOG;
    }

    public static void d(String tag, String log) {

        if (DUMP_LOG) {
            Log.d(tag, log);
        }
    }

    public static void i(String tag, String log) {

        if (DUMP_LOG) {
            Log.i(tag, log);
        }
    }

    public static void e(String tag, String log) {

        if (DUMP_LOG) {
            Log.e(tag, log);
        }
    }

    public static void w(String tag, String log) {

        if (DUMP_LOG) {
            Log.w(tag, log);
        }
    }


}
