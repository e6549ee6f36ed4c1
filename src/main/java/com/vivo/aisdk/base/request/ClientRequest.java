package com.vivo.aisdk.base.request;

/** The caller's handle on a request: it can only be cancelled. The request may be null. */
public final class ClientRequest {
    private final Request request;

    public ClientRequest(Request request) {
        this.request = request;
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }
}
