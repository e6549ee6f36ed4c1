/*
 * Tracks requests in flight. process checks certification, registers itself as the request's
 * listener, records the request and starts it. onRequestFinished removes a request from the list
 * and cancels it. cancelAll cancels every tracked request except those with code 209, then empties
 * the list. Each access to the list locks on that list.
 */
package com.vivo.aisdk.ir;

import com.vivo.aisdk.AISdk;
import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.Logger;

import java.util.ArrayList;
import java.util.List;

final class IRProcessor implements Request.RequestListener {

    private List<Request> requests;

    IRProcessor() {
        requests = new ArrayList<>();
    }

    final void process(final Request request) {
        if (request == null) {
            return;
        }
        Logger.debug("IRProcessor process " + ConvertUtils.formatCode(request.getCode()));
        if (!AISdk.getInstance().isCertified()) {
            Logger.debug("sdk not certified! return");
            AISdkApiCallback callback = request.getCallback();
            if (callback != null) {
                // An uncertified SDK reports 301 with the request's own code, and the request is
                // never started.
                callback.onAiResult(301, request.getCode());
            }
            return;
        }
        // The listener is set and the request recorded before start, so a finish reported during
        // start finds the request in the list.
        request.setListener(this);
        synchronized (requests) {
            requests.add(request);
        }
        request.start();
    }

    @Override
    public final void onRequestFinished(final Request request) {
        synchronized (requests) {
            requests.remove(request);
            request.cancel();
        }
    }

    public final void cancelAll() {
        synchronized (requests) {
            for (int i = 0; i < requests.size(); i++) {
                Request r = requests.get(i);
                if (r != null) {
                    int code = r.getCode();
                    // Requests with code 209 are not cancelled, but clear() below still drops them
                    // from tracking.
                    if (code != 209) {
                        r.cancel();
                    }
                }
            }

            requests.clear();
        }
    }
}
