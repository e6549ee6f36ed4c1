/*
 * Keeps a synchronized list of running NMT requests. process checks certification, registers
 * itself as the request's listener, records the request and then starts it; a finished request is
 * removed and cancelled, and requests can also be cancelled by id or all at once.
 */
package com.vivo.aisdk.nmt;

import com.vivo.aisdk.AISdk;
import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.Logger;

import java.util.ArrayList;
import java.util.List;

final class NmtProcessor implements Request.RequestListener {
    private List<Request> requests = new ArrayList<Request>();

    final void process(Request request) {
        Logger.debug("NmtProcessor process " + ConvertUtils.typeToString(request.getCode()));
        if (!AISdk.getInstance().isCertified()) {
            Logger.debug("sdk not certified! return");
            AISdkApiCallback callback = request.getCallback();
            if (callback != null) {
                // An uncertified SDK reports 301 with the request code to the caller's callback,
                // and the request is neither tracked nor started.
                callback.onAiResult(301, request.getCode());
            }
            return;
        }
        // The listener and the list entry are set before start, so a finish reported during
        // start still finds the request to remove.
        request.setListener(this);
        synchronized (this.requests) {
            this.requests.add(request);
        }
        request.start();
    }

    @Override
    public final void onRequestFinished(Request request) {
        synchronized (this.requests) {
            this.requests.remove(request);
            // cancel runs on every finished request after its removal.
            request.cancel();
        }
    }

    public final void cancelById(String requestId) {
        synchronized (this.requests) {
            for (int i = 0; i < this.requests.size(); i++) {
                Request request = this.requests.get(i);
                // requestId must be non-null, or equals throws NullPointerException; only the
                // first match is cancelled, and it stays in the list until it reports finishing.
                if (requestId.equals(request.getRequestId())) {
                    request.cancel();
                    return;
                }
            }
        }
    }

    public final void cancelAll() {
        synchronized (this.requests) {
            for (int i = 0; i < this.requests.size(); i++) {
                Request request = this.requests.get(i);
                if (request != null) {
                    request.cancel();
                }
            }
            this.requests.clear();
        }
    }
}
