package com.vivo.aisdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The SDK's process-wide state: whether it has been set up (certified), the user it works for,
 * and the threads it delivers results on and does its work on.
 */
public final class AISdk {
    private static final AISdk INSTANCE = new AISdk();

    private volatile boolean certified;
    private String userId;
    private Handler mainHandler;
    private HandlerThread workThread;

    private AISdk() {
    }

    public static AISdk getInstance() {
        return INSTANCE;
    }

    /** Certified once initialised with a context and a user id. */
    synchronized void init(Context context, String userId) {
        this.userId = userId;
        this.certified = context != null && !TextUtils.isEmpty(userId);
    }

    public boolean isCertified() {
        return certified;
    }

    public String getUserId() {
        return userId;
    }

    public synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** The looper of the SDK's worker thread (compression, request set-up). */
    public synchronized Looper getWorkLooper() {
        if (workThread == null || !workThread.isAlive()) {
            workThread = new HandlerThread("aisdk-work");
            workThread.start();
        }
        return workThread.getLooper();
    }

    /** Version code of the on-device AI service, or 0 when it is not installed. */
    public int getServiceVersion() {
        return com.vivo.aisdk.support.ParamUtils.versionOf("com.vivo.aiservice");
    }
}
