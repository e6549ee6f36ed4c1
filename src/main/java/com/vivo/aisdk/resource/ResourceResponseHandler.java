package com.vivo.aisdk.resource;

import com.vivo.aisdk.http.convert.JsonConverter;
import com.vivo.aisdk.support.Logger;

import org.json.JSONObject;

/**
 * Resource reply: the whole reply as JSON text, for the caller to read its fields (e.g. "data"
 * holding a URL). kind names the resource asked for, for the log.
 */
public final class ResourceResponseHandler extends JsonConverter<String> {
    private final int kind;

    public ResourceResponseHandler(int kind) {
        this.kind = kind;
    }

    @Override
    protected String parseData(JSONObject json) {
        Logger.debug("resource kind " + kind + " answered");
        return json.toString();
    }
}
