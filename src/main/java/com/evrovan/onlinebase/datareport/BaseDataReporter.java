package com.evrovan.onlinebase.datareport;

import android.content.Context;
import android.os.Build;

/**
 * Builds the report records: a head (time and device) followed by "|"-separated fields, each
 * entry closed by ";".
 */
public class BaseDataReporter {
    private static String sBaseInfo = "";
    protected final DataReportEngine mEngine;

    public BaseDataReporter(Context context) {
        DataReportEngine.init(context);
        mEngine = DataReportEngine.getInstance();
    }

    /** Device and package details that every head carries. */
    public static void attachBaseInfo(Context context) {
        sBaseInfo = context.getPackageName() + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
    }

    protected String getCurrentHead() {
        return System.currentTimeMillis() + "|" + sBaseInfo + ";";
    }

    protected String getLogCountString(String... fields) {
        return getCurrentHead() + getLogCaculateStringWithoutHead(fields);
    }

    protected String getLogCaculateString(String type, String id, String value) {
        return getLogCountString(type, id, value);
    }

    protected String getLogCaculateStringWithoutHead(String... fields) {
        return String.join("|", fields) + ";";
    }
}
