package com.vivo.aisdk.net;

import com.vivo.aisdk.base.request.AiRequestBuilder;
import com.vivo.aisdk.base.request.Request;

/** Builds a resource request (getRes); its params say which resource (resType, resId). */
public final class ResRequestBuilder extends AiRequestBuilder<ResRequestBuilder> {
    @Override
    protected Request createRequest() {
        return new ResourceRequest(this);
    }
}
