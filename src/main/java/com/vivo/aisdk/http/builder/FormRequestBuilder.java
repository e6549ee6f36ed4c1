/*
 * Builds a form-encoded POST request from the query params, with an optional tag and headers.
 */
package com.vivo.aisdk.http.builder;

import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

public final class FormRequestBuilder extends RequestBuilder<FormRequestBuilder> {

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

        //build forms
        FormBody.Builder formBuilder = new FormBody.Builder();
        // With null or empty params the body is an empty form, and it is still posted.
        if (queryParams != null && !queryParams.isEmpty()) {
            Set<String> keys = queryParams.keySet();
            for (String key : keys) {
                // Entries with a null key or a null value are dropped. addEncoded treats keys and
                // values as already percent-encoded, so q=a%20b is sent unchanged.
                if (key != null && queryParams.get(key) != null) {
                    formBuilder.addEncoded(key, queryParams.get(key));
                }
            }
        }

        FormBody formBody = formBuilder.build();

        return requestBuilder.url(url)
            .post(formBody)
            .build();
    }

}
