/*
 * Base for translation sources. It holds the result callback, the application context and a
 * thread-safe count of completed translations. Subclasses increment the count, and callers read
 * and reset it through the TranslateDataSource methods.
 */
package com.evrovan.photo_online.source;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbsTranslateDataSource implements TranslateDataSource {
    private static final String TAG = "AbsTranslateDataSource";

    TranslateCallback translateCallback;
    protected Context mContext;
    protected AtomicInteger count;

    /**
     * Subclasses gate their debug logging on this flag, which setDebug changes.
     */
    protected boolean needDebug;

    public void setDebug(boolean needDebug) {
        this.needDebug = needDebug;
    }

    public AbsTranslateDataSource(TranslateCallback translateCallback, Context context) {
        this.translateCallback = translateCallback;
        this.mContext = context.getApplicationContext();
        this.count = new AtomicInteger();
    }

    @Override
    public int getTranslateTimes() {
        return count.get();
    }

    @Override
    public void resetTranslateTimes() {
        count.set(0);
    }


}
