package com.vivo.aisdk.nmt.translate;

import com.vivo.aisdk.base.request.AiRequestBuilder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.Logger;

/**
 * Collects the texts, direction and request mode for a text translation. For type 401 it requires
 * at least one text and a direction that ConvertUtils accepts for the chosen mode, then forces the
 * remote mode 1 before creating the request. Other types are created without these checks.
 */
public final class TextTranslateBuilder extends AiRequestBuilder<TextTranslateBuilder> {

    protected String[] texts;
    protected int direction;
    protected int requestMode;

    public final TextTranslateBuilder setTexts(String[] texts) {
        this.texts = texts;
        return this;
    }

    public final TextTranslateBuilder setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public final TextTranslateBuilder useRemoteMode() {
        // Mode 1 is the value the request treats as online, because any mode other than 2 selects
        // the online engine.
        this.requestMode = 1;
        return this;
    }

    @Override
    protected final Request createRequest() {
        if (type == 401) {
            if (texts == null || texts.length == 0) {
                throw new IllegalUseException("texts to be translate should not be null, or empty!");
            }


            // Direction validity is checked against the mode set so far, before the mode is forced
            // to 1.
            if (!ConvertUtils.isValidDirection(direction, requestMode)) {
                throw new IllegalUseException("translate direction is invalid, should use AINlpConstant#TranslateContract");
            }

            // A default mode of 0 is logged and replaced, so type 401 always reaches the request
            // with mode 1.
            if (requestMode != 1) {
                Logger.verbose("invalid requestMode,  can only use remote mode.");
                requestMode = 1;
            }
        }

        return new TextTranslateRequest(this);
    }
}
