package com.vivo.aisdk.ir.result;

import com.vivo.aisdk.http.convert.JsonConverter;

import org.json.JSONArray;
import org.json.JSONObject;

/** OCR reply: "data" is the array of text lines, [{"words", "location":{left,top,width,height}}]. */
public final class OcrResultParser extends JsonConverter<String> {
    @Override
    protected String parseData(JSONObject json) {
        JSONArray data = json.optJSONArray("data");
        return data == null ? "[]" : data.toString();
    }
}
