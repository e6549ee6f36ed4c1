/*
 * Stand-in for the vendor analytics SDK's VivoDataReport (a usage-report service; no network
 * here): each event handed in after init is logged under the tag TAG, where Robolectric's ShadowLog
 * keeps it; events before init are dropped, as an SDK without a context cannot send them.
 */
package com.vivo.analytics;

import android.content.Context;
import android.util.Log;

import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;

public final class VivoDataReport {
    public static final String TAG = "VivoDataReport";
    private static final VivoDataReport INSTANCE = new VivoDataReport();
    private volatile Context context;
    private volatile boolean initialized;

    private VivoDataReport() {
    }

    public static VivoDataReport getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void initialize() {
        initialized = context != null;
        Log.i(TAG, "initialize: " + initialized);
    }

    public void onTraceImediateEvent(TraceEvent event) {
        record(event);
    }

    public void onSingleImmediateEvent(SingleEvent event) {
        record(event);
    }

    private void record(Object event) {
        if (!initialized) {
            Log.w(TAG, "not initialized, dropped: " + event);
            return;
        }
        Log.i(TAG, String.valueOf(event));
    }
}
