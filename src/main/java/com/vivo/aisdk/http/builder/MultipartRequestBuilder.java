/*
 * Builds a multipart/form-data POST request from a map of parts. String values become plain
 * fields, while files and byte arrays become file parts labeled image/jpeg.
 */
package com.vivo.aisdk.http.builder;

import java.io.File;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class MultipartRequestBuilder extends RequestBuilder<MultipartRequestBuilder> {

    /**
     * Values may be String, File or byte[]; entries holding any other type are skipped without
     * error.
     */
    protected Map<String, Object> params;

    public final MultipartRequestBuilder setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    @Override
    protected Request createRequest() {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        // FORM makes the body multipart/form-data instead of OkHttp's default multipart/mixed.
        multipartBuilder.setType(MultipartBody.FORM);

        //build params
        if (params != null) {
            Set<Entry<String, Object>> set = params.entrySet();
            for (Entry<String, Object> entry : set) {
                Object requestContent = entry.getValue();
                if (requestContent instanceof String) {
                    multipartBuilder.addFormDataPart(entry.getKey(), (String) requestContent);
                } else if (requestContent instanceof File) {
                    File file = (File) requestContent;
                    // A File part keeps the file's own name but is labeled image/jpeg whatever its
                    // extension.
                    multipartBuilder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("image/jpeg"), file));
                } else if (requestContent instanceof byte[]) {
                    // Raw bytes carry no name, so every byte[] part is sent with the file name
                    // image.jpg.
                    multipartBuilder.addFormDataPart(entry.getKey(), "image.jpg",
                            RequestBody.create(MediaType.parse("image/jpeg"), (byte[]) requestContent));
                }
            }
        }

        // OkHttp's build throws IllegalStateException when no part was added. This happens with
        // null or empty params, or when every value was skipped.
        MultipartBody multipartBody = multipartBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        //build tag
        if (tag != null) {
            requestBuilder.tag(tag);
        }

        //build headers
        if (headers != null) {
            requestBuilder.headers(Headers.of(headers));
        }

        return requestBuilder.url(url)
                .post(multipartBody)
                .build();
    }

}
