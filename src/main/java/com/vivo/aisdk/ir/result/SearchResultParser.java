package com.vivo.aisdk.ir.result;

import com.vivo.aisdk.http.convert.JsonConverter;

import org.json.JSONObject;

/** Image search reply: "data" (the similar images found) as JSON text. */
public final class SearchResultParser extends JsonConverter<String> {
    @Override
    protected String parseData(JSONObject json) {
        Object data = json.opt("data");
        return data == null ? "{}" : data.toString();
    }
}
