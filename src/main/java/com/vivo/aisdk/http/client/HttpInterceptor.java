/*
 * Times each HTTP call by wrapping chain.proceed, then logs the method, encoded path, status and
 * duration in milliseconds. The response is returned unchanged, and one stateless instance is
 * shared through getInstance.
 */
package com.vivo.aisdk.http.client;

import com.vivo.aisdk.support.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each call of the SDK: method, path, status and time taken. */
public final class HttpInterceptor implements Interceptor {
    private static final HttpInterceptor INSTANCE = new HttpInterceptor();

    public static HttpInterceptor getInstance() {
        return INSTANCE;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        // If proceed throws, the exception passes straight up and nothing is logged for that call.
        Response response = chain.proceed(request);
        // encodedPath excludes the query string, so query parameters are not written to the log.
        Logger.debug("http " + request.method() + " " + request.url().encodedPath() + " -> "
                + response.code() + " in " + (System.currentTimeMillis() - start) + " ms");
        return response;
    }
}
