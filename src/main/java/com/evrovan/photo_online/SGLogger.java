/*
 * Writes debug strings to the Android log at error priority under a fixed tag.
 */
package com.evrovan.photo_online;

import android.util.Log;

public class SGLogger {
    public static void testLog(String data){
        Log.e("SOGOU_log",data);
    }
}
