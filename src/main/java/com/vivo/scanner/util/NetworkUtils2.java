package com.vivo.scanner.util;

import android.app.ActivityThread;

/**
 * Network state for callers that hold no Context: it asks the process's application.
 */
public final class NetworkUtils2 {

    private NetworkUtils2() {
    }

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable() {
        return AppUtils.isNetworkAvailable(ActivityThread.currentApplication());
    }

    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }
}
