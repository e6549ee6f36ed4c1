/*
 * Builds a POST request whose body is a string. It is sent as JSON when set through
 * setJsonContent, and as UTF-8 plain text otherwise.
 */
package com.vivo.aisdk.http.builder;

import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.support.Logger;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class PostStringRequestBuilder extends RequestBuilder<PostStringRequestBuilder> {

    /**
     * Sets the JSON media type together with the content that createRequest requires.
     */
    public final PostStringRequestBuilder setJsonContent(String postStr) {
        this.mediaType = JSON_MEDIA_TYPE;
        this.content = postStr;
        return this;
    }

    @Override
    protected Request createRequest() {
        // A missing body fails with IllegalUseException before the request is assembled.
        if (content == null) {
            throw new IllegalUseException("PostStringRequestBuilder content should not be null");
        }

        // Plain text is the fallback only when no media type was chosen, so a JSON type set
        // earlier is kept.
        if (mediaType == null) {
            this.mediaType = TEXT_MEDIA_TYPE;
        }

        Request.Builder requestBuilder = new Request.Builder();
        //build tag
        if (tag != null) {
            requestBuilder.tag(tag);
        }

        //build headers
        if (headers != null) {
            requestBuilder.headers(Headers.of(headers));
        }

        // The full body text is written to the verbose log.
        Logger.verbose("MediaType = " + mediaType + ", mContent = " + content);
        RequestBody body = RequestBody.create(
                mediaType, content);

        return requestBuilder.url(url)
            .post(body)
            .build();
    }

}
