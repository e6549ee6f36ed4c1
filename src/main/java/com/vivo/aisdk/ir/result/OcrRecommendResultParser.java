package com.vivo.aisdk.ir.result;

import com.vivo.aisdk.http.convert.JsonConverter;

import org.json.JSONObject;

/** OCR recommendation reply: the "data" object (text analysis and its cards). */
public final class OcrRecommendResultParser extends JsonConverter<JSONObject> {
    @Override
    protected JSONObject parseData(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }
}
