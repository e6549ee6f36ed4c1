package com.vivo.aisdk.compatibility;

import android.text.TextUtils;

import com.vivo.aisdk.ocr.ProductResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a reply of the on-device service: a product search result ({"data": [cards with a
 * "typeId"]}) becomes a ProductResult, any other JSON stays text. Empty or non-JSON gives null.
 */
public final class JsonCompatibilityHelper {

    public Object doDecode(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Object value = new org.json.JSONTokener(json).nextValue();
        if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
            return null;
        }
        JSONArray data = value instanceof JSONObject ? ((JSONObject) value).optJSONArray("data") : null;
        if (data == null || data.length() == 0 || data.optJSONObject(0) == null || !data.optJSONObject(0).has("typeId")) {
            return json;
        }
        return new ProductResult(data);
    }
}
