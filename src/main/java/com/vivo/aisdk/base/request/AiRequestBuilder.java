package com.vivo.aisdk.base.request;

import android.os.Handler;

import com.vivo.aisdk.AISdkApiCallback;

import java.util.Map;

/**
 * Collects what every request needs (callback, handler, request code, timeout, params); T is the
 * concrete builder, so its own setters chain after these.
 */
public abstract class AiRequestBuilder<T extends AiRequestBuilder<T>> {
    protected AISdkApiCallback callback;
    protected Handler handler;
    /** The request code, e.g. 201 for ocr. */
    protected int type;
    protected long timeout;
    protected Map<String, String> params;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public final T setCallback(AISdkApiCallback callback) {
        this.callback = callback;
        return self();
    }

    /** The handler whose thread results are delivered on; null means the main thread. */
    public final T setHandler(Handler handler) {
        this.handler = handler;
        return self();
    }

    public final T setRequestCode(int code) {
        this.type = code;
        return self();
    }

    public final T setTimeout(long timeout) {
        this.timeout = timeout;
        return self();
    }

    public final T setParams(Map<String, String> params) {
        this.params = params;
        return self();
    }

    public final Request build() {
        return createRequest();
    }

    protected abstract Request createRequest();

    /** The timeout a request gets when the caller set none (0: no timeout). */
    protected long getTimeout() {
        return 0L;
    }
}
