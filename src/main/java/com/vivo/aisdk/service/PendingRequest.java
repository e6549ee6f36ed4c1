package com.vivo.aisdk.service;

import com.vivo.aisdk.base.ResultCallback;
import com.vivo.aisdk.base.request.Request2;

/**
 * A request queued while its service was not ready; run() sends it once the service is. If the
 * service then refuses it, the request gets 403 (service too old) or 400.
 */
public final class PendingRequest<T> implements Runnable {
    private final RequestDispatcher dispatcher;
    private final T request;
    private final String funcId;

    public PendingRequest(RequestDispatcher dispatcher, T request, String funcId) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.funcId = funcId;
    }

    @Override
    public void run() {
        if (request instanceof Request2 && ((Request2) request).isCancelled()) {
            return;
        }
        int code = dispatcher.dispatch(request, funcId);
        if (code <= 0 && request instanceof ResultCallback) {
            ((ResultCallback<?>) request).onError(code == -6 ? 403 : 400);
        }
    }
}
