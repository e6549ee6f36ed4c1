/*
 * Returns the "result" text from the reply's data object, or the string "{}" when data or result
 * is absent.
 */
package com.vivo.aisdk.ir.result;

import com.vivo.aisdk.http.convert.JsonConverter;
import com.vivo.aisdk.support.Logger;

import org.json.JSONObject;

public final class GarbageRecognitionParser extends JsonConverter {
    @Override
    protected final Object parseData(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            Logger.info("garbageRecognition server return null");
            return "{}";
        }
        return data.optString("result", "{}");
    }
}
