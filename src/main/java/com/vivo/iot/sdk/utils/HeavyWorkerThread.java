package com.vivo.iot.sdk.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for the SDK's slow work (reading assets and config files, database writes,
 * config checks); queued jobs run one at a time in order.
 */
public class HeavyWorkerThread extends HandlerThread {
    private static HeavyWorkerThread sInstance;
    private final Handler mHandler;

    private HeavyWorkerThread() {
        super("IotHeavyWorker");
        start();
        mHandler = new Handler(getLooper());
    }

    public static synchronized HeavyWorkerThread getInstance() {
        if (sInstance == null) {
            sInstance = new HeavyWorkerThread();
        }
        return sInstance;
    }

    public void runThread(Runnable runnable) {
        mHandler.post(runnable);
    }
}
