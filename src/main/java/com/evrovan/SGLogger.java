/*
 * Sends test messages to the Android error log under one fixed tag.
 */
package com.evrovan;

import android.util.Log;

public class SGLogger {

    public static void testLog(String s) {
        Log.e("SOGOU_log", s);
    }

}
