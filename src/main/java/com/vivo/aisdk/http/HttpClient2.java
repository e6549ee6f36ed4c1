/*
 * Holds one shared OkHttp client with a 10-second connect timeout and no retry on connection
 * failure; the nested holder class creates it when getInstance first runs.
 */
package com.vivo.aisdk.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class HttpClient2 {
    private static OkHttpClient client;

    private HttpClient2() {
        client = new OkHttpClient.Builder()
            .connectTimeout(10000L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build();
    }

    public static HttpClient2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null until getInstance has run once, because only the constructor assigns client;
     * RequestBuilder.buildCall calls getInstance first for this reason.
     */
    public static OkHttpClient getClient() {
        return client;
    }

    private static final class InstanceHolder {
        private static HttpClient2 INSTANCE = new HttpClient2();
    }
}
