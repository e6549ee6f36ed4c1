package com.vivo.aisdk.ir.result;

import com.vivo.aisdk.http.convert.JsonConverter;
import com.vivo.aisdk.ir.product.ClassifyResult;

import org.json.JSONObject;

/** Recognition config reply: "data" holds the config; none gives null. */
public final class ConfigResultParser extends JsonConverter<ClassifyResult> {
    @Override
    protected ClassifyResult parseData(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        return data == null ? null : new ClassifyResult(data);
    }
}
