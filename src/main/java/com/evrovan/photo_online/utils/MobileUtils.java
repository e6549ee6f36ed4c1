/*
 * Returns the device's ANDROID_ID setting as an identifier string, or an empty string when it
 * cannot be read.
 */
package com.evrovan.photo_online.utils;

import android.content.Context;
import android.provider.Settings;

public class MobileUtils {

    /**
     * 获取设备UUID
     *
     * @param context application使用
     */
    public static String getUUID(Context context) {
        String android_id = getAndroidID(context.getApplicationContext());
        return getUUID(android_id);
    }

    public static String getAndroidID(Context context) {
        try {
            return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            return "";
        }
    }

    private static String getUUID(String androidID) {
        StringBuilder result = new StringBuilder();

        // A null setting becomes an empty string, so getUUID never returns null.
        if (androidID != null) {
            result.append(androidID);
        }

        return result.toString();
    }
}
