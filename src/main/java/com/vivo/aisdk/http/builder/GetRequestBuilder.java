/*
 * Builds a GET request by appending the query params to the url as key=value pairs joined by &.
 */
package com.vivo.aisdk.http.builder;

import java.util.Set;

import okhttp3.Headers;
import okhttp3.Request;

public final class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {

    @Override
    protected Request createRequest() {
        Request.Builder requestBuilder = new Request.Builder();

        //build tag
        if (tag != null) {
            requestBuilder.tag(tag);
        }

        //build headers
        if (headers != null) {
            requestBuilder.headers(Headers.of(headers));
        }

        //build query params
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        if (queryParams != null && !queryParams.isEmpty()) {
            urlBuilder.append("?");
            Set<String> keys = queryParams.keySet();
            for (String key : keys) {
                urlBuilder.append(key).append("=")
                        .append(queryParams.get(key)).append("&");
            }
            // drop the trailing "&"
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }
        // With null or empty params the url is used exactly as given, with no question mark added.
        return requestBuilder
                .url(urlBuilder.toString())
                .build();
    }

}
