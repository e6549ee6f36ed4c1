/*
 * Builds a POST request whose body is the raw contents of one file. The body uses the caller's
 * media type, or application/octet-stream when none was set.
 */
package com.vivo.aisdk.http.builder;

import com.vivo.aisdk.exception.IllegalUseException;

import java.io.File;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class FileRequestBuilder extends RequestBuilder<FileRequestBuilder> {

    protected File file;

    public final FileRequestBuilder setFile(File file) {
        this.file = file;
        return this;
    }

    @Override
    protected Request createRequest() {
        Request.Builder requestBuilder = new Request.Builder();

        // A file is required, so building without setFile fails with IllegalUseException before
        // anything else is set.
        if (file == null) {
            throw new IllegalUseException("should invoke file() first");
        }

        //build tag
        if (tag != null) {
            requestBuilder.tag(tag);
        }

        //build headers
        if (headers != null) {
            requestBuilder.headers(Headers.of(headers));
        }

        //build media type
        if (mediaType == null) {
            // The default is written back into the field, so later builds from this builder keep
            // application/octet-stream.
            mediaType = MediaType.parse("application/octet-stream");
        }

        RequestBody body = RequestBody.create(
                mediaType,
                file
        );

        return requestBuilder
                .url(url)
                .post(body)
                .build();
    }

}
