/*
 * Base for recognizers. It keeps the application context from init and the registered callback,
 * and forwards results to that callback. stop and cancel do nothing unless overridden.
 */
package com.vivo.scanner.crop.engine;

import android.content.Context;

public abstract class AbstractRecognizer implements Recognizer {

    protected Context appContext;

    private ResultCallback callback;

    @Override
    public void init(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void setListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void stop() {

    }

    /**
     * Results are dropped while no callback is set.
     */
    protected void notifyResult(int resultCode, int requestCode, Object... args) {
        if (callback != null) {
            callback.onResult(resultCode, requestCode, args);
        }
    }

    @Override
    public void cancel() {

    }
}
