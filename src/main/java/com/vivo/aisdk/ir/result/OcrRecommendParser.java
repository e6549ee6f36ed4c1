package com.vivo.aisdk.ir.result;

import com.vivo.aisdk.http.convert.JsonConverter;

import org.json.JSONObject;

/** OCR recommendation reply of api version 2: "data" as it is, as text. */
public final class OcrRecommendParser extends JsonConverter<String> {
    @Override
    protected String parseData(JSONObject json) {
        return json.optString("data", "{}");
    }
}
