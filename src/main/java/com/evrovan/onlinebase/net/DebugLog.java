package com.evrovan.onlinebase.net;

import android.util.Log;

/** Debug log of the online engines. */
public class DebugLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
