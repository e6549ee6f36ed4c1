/*
 * Reports whether the device's active network is connected, and whether that network is Wi-Fi.
 * Both answers go through activeNetwork, which yields null when the connectivity service or an
 * active network is missing, so both answer false in that case.
 */
package com.vivo.iot.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network, read through Constants.CONTEXT.
 */
public class NetworkUtils {
    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) Constants.CONTEXT
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
