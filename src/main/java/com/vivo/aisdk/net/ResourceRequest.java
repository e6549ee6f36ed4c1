/*
 * Carries out a resource request. doRequest reads resType and resId from the params, picks the
 * matching api client call, and passes it a Request2 whose callback forwards the result or error
 * back into this request. Missing input ends the request with error 300, internal SDK errors with
 * 400, server errors with 500 and a timeout with 402. The Request2 made by startRequest is kept so
 * that onCancel can cancel it.
 */
package com.vivo.aisdk.net;

import android.text.TextUtils;

import com.vivo.aisdk.api.ApiClient;
import com.vivo.aisdk.api.ApiClientImpl;
import com.vivo.aisdk.base.ResultCallback;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.support.Logger;

public final class ResourceRequest extends Request {

    protected ApiClient apiClient = new ApiClientImpl();
    /**
     * Set by startRequest and read by onCancel; it stays null until doRequest reaches an api call.
     */
    protected Request2 request;

    protected ResourceRequest(ResRequestBuilder builder) {
        super(builder);
    }

    @Override
    protected final void doRequest() {
        try {
            String type = this.params.get("resType");
            // An empty or missing resType ends the request at once with 300, before any api call.
            if (TextUtils.isEmpty(type)) {
                notifyError(300);
                return;
            }

            String resId = this.params.get("resId");

            // Example: resType ad with resId 12 calls requestAd, but ad with no resId gives 300.
            // medicineBanner needs no resId. Any unlisted type goes to requestResource and needs a
            // resId.
            switch (type) {
                case "ad":
                    if (TextUtils.isEmpty(resId)) {
                        notifyError(300);
                        return;
                    }
                    // The argument is evaluated first, so this.request is already set while the
                    // api call runs.
                    this.apiClient.requestAd(startRequest(resId));
                    return;
                case "jdUrl":
                    if (TextUtils.isEmpty(resId)) {
                        notifyError(300);
                        return;
                    }
                    this.apiClient.requestJdUrl(startRequest(resId));
                    return;
                case "medicine":
                    if (TextUtils.isEmpty(resId)) {
                        notifyError(300);
                        return;
                    }
                    this.apiClient.requestMedicine(startRequest(resId));
                    return;
                case "medicineBanner":
                    this.apiClient.requestMedicineBanner(startRequest());
                    return;
                default:
                    if (TextUtils.isEmpty(resId)) {
                        notifyError(300);
                        return;
                    }
                    this.apiClient.requestResource(startRequest(resId));
            }
        } catch (PendingException e) {
            // The request was queued, so its result comes later; the other exceptions from the
            // api client end the request with their error.
            Logger.info(logTag, "pending error = " + e);
        } catch (AISdkInnerException e) {
            Logger.info(logTag, "sdkInner error = " + e);
            notifyError(400);
        } catch (ServerErrorException e) {
            Logger.info(logTag, "server error = " + e);
            notifyError(500);
        }
    }

    private Request2 startRequest(Object... parmas) {
        this.request = new Request2(new ResultCallback<String>() {
            @Override
            public void onResult(String jsonRaw) {
                ResourceRequest.this.handler.removeMessages(1);
                // the result is only delivered while the request is still active
                if (ResourceRequest.this.isActive()) {
                    ResourceRequest.this.notifyResult(jsonRaw);
                }
            }

            @Override
            public void onError(int errorCode) {
                ResourceRequest.this.notifyError(errorCode);
            }
        }, this.requestId, parmas);
        // The Request2 gets the same timeout as this request.
        this.request.setTimeout(getTimeout());
        return this.request;
    }

    @Override
    protected final void onTimeout() {
        notifyError(402);
    }

    @Override
    protected final void onCancel() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

    @Override
    protected final void onFinished() {
        Logger.info(logTag, "onFinished");
    }

}
