package com.vivo.iot.sdk.utils;

import android.os.HandlerThread;

/**
 * The one background looper on which the scanners parse results and time their scans.
 */
public class DeviceScanThread extends HandlerThread {
    private static DeviceScanThread sInstance;

    private DeviceScanThread() {
        super("IotDeviceScan");
    }

    public static synchronized DeviceScanThread getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceScanThread();
            sInstance.start();
        }
        return sInstance;
    }
}
