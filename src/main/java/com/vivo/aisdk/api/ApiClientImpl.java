/*
 * Sends each of the five resource requests of ApiClient as one GET through the shared send method;
 * the calls differ only in the path segment and in the kind given to ResourceResponseHandler. The
 * Request2 supplies the resource id, the request id and the timeout. It receives the outcome
 * through a ResponseDispatcher, or a failure at once when there is no network.
 */
package com.vivo.aisdk.api;

import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.http.builder.GetRequestBuilder;
import com.vivo.aisdk.http.convert.ResponseDispatcher;
import com.vivo.aisdk.resource.ResourceResponseHandler;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.Logger;
import com.vivo.aisdk.support.ParamUtils;

/**
 * Asks the resource server (request code 218) for a resource: GET /resource/{kind} with the
 * common params, the resource id and the request id. The reply's JSON text is the result.
 */
public final class ApiClientImpl implements ApiClient {
    // resource kinds (2 is the file of getAdRes)
    private static final int AD = 0;
    private static final int JD_URL = 1;
    private static final int MEDICINE = 3;
    private static final int MEDICINE_BANNER = 4;
    private static final int OTHER = 5;

    @Override
    public void requestAd(Request2 request) {
        send("ad", AD, request);
    }

    @Override
    public void requestJdUrl(Request2 request) {
        send("jdUrl", JD_URL, request);
    }

    @Override
    public void requestMedicine(Request2 request) {
        send("medicine", MEDICINE, request);
    }

    @Override
    public void requestMedicineBanner(Request2 request) {
        send("medicineBanner", MEDICINE_BANNER, request);
    }

    @Override
    public void requestResource(Request2 request) {
        send("get", OTHER, request);
    }

    /**
     * Builds the URL in a fixed order: the server address for code 218, then /resource/{path}?,
     * the common params, an optional resId and always a requestId. For example, path "ad" with
     * resId "x" gives {server}/resource/ad?{common}&resId=x&requestId={id}.
     */
    private void send(String path, int kind, Request2 request) {
        // With no network the request fails with 302 at once and no HTTP call is made.
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }
        StringBuilder url = new StringBuilder(ConvertUtils.getServerUrl(218)).append("/resource/").append(path).append('?');
        ParamUtils.appendCommonParams(url);
        // getParam gives null when param 0 is absent or is not a String, and resId is then left
        // out of the URL.
        String resId = request.getParam(0, String.class);
        if (resId != null) {
            url.append("&resId=").append(ParamUtils.encode(resId));
        }
        url.append("&requestId=").append(ParamUtils.encode(request.getRequestId()));
        // The request's timeout is used for both connecting and writing. The reply goes through
        // ResourceResponseHandler with this kind before the dispatcher passes it to the request.
        new GetRequestBuilder().setUrl(url.toString()).setDns("getRes")
                .setConnectTimeout(request.getTimeout()).setWriteTimeout(request.getTimeout())
                .enqueue(new ResponseDispatcher<>(new ResourceResponseHandler(kind), request));
    }
}
