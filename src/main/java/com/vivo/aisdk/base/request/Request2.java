package com.vivo.aisdk.base.request;

import android.os.Handler;
import android.os.Looper;

import com.vivo.aisdk.base.ResultCallback;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One call to a service (HTTP or the on-device service): its inputs (params), its timeout and
 * id, and the callback its single outcome goes to - on the given handler's thread when one is
 * given. Nothing is delivered once it is cancelled.
 */
public class Request2 implements ResultCallback<Object> {
    private final ResultCallback callback;
    private final Handler handler;
    private final Object[] params;
    private final AtomicBoolean delivered = new AtomicBoolean();
    private volatile boolean cancelled;
    private String requestId = UUID.randomUUID().toString();
    private long timeout;

    public Request2(ResultCallback callback, long timeout, Object... params) {
        this(callback, (Handler) null, params);
        this.timeout = timeout;
    }

    public Request2(ResultCallback callback, String requestId, Object... params) {
        this(callback, (Handler) null, params);
        if (requestId != null) {
            this.requestId = requestId;
        }
    }

    public Request2(ResultCallback callback, Handler handler, Object... params) {
        this.callback = callback;
        this.handler = handler;
        this.params = params;
    }

    /** The parameter at index when it is of the given type, else null. */
    public <T> T getParam(int index, Class<T> type) {
        if (params == null || index < 0 || index >= params.length || !type.isInstance(params[index])) {
            return null;
        }
        return type.cast(params[index]);
    }

    public Object[] getParams() {
        return params;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void fail(int errorCode) {
        onError(errorCode);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(final Object result) {
        deliver(() -> callback.onResult(result));
    }

    @Override
    public void onError(final int errorCode) {
        deliver(() -> callback.onError(errorCode));
    }

    private void deliver(final Runnable outcome) {
        if (cancelled || callback == null || !delivered.compareAndSet(false, true)) {
            return;
        }
        if (handler == null || handler.getLooper() == Looper.myLooper()) {
            outcome.run();
        } else {
            handler.post(() -> {
                if (!cancelled) {
                    outcome.run();
                }
            });
        }
    }
}
