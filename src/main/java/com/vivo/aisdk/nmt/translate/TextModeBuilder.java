/*
 * Builds a text-mode request from a single text string, without validation, leaving checks to the
 * request's execution.
 */
package com.vivo.aisdk.nmt.translate;

import com.vivo.aisdk.base.request.AiRequestBuilder;
import com.vivo.aisdk.base.request.Request;

public final class TextModeBuilder extends AiRequestBuilder<TextModeBuilder> {

    protected String text;

    public final TextModeBuilder setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    protected final Request createRequest() {
        return new TextModeRequest(this);
    }
}
