package com.vivo.aisdk.api;

import com.vivo.aisdk.base.request.Request2;

/** Resources from the server (getRes); param 0 of the request is the resource id where one is needed. */
public interface ApiClient {
    void requestAd(Request2 request);

    void requestJdUrl(Request2 request);

    void requestMedicine(Request2 request);

    void requestMedicineBanner(Request2 request);

    void requestResource(Request2 request);
}
