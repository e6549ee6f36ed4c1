package com.vivo.aisdk.nmt.parse;

import com.vivo.aisdk.http.convert.JsonConverter;
import com.vivo.aisdk.support.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TextResultParser extends JsonConverter {
    @Override
    protected final Object parseData(JSONObject jSONObject) throws JSONException {
        return parseTranslation(jSONObject);
    }

    private static String parseTranslation(JSONObject jSONObject) throws JSONException {
        JSONObject optJSONObject = jSONObject.optJSONObject("data");
        if (optJSONObject == null) {
            return "{}";
        }
        // Each line of the translation becomes one trimmed entry of "translate", the array the
        // sync callback reads: "a\n b " gives ["a", "b"].
        String optString = optJSONObject.optString("translation");
        String optString2 = optJSONObject.optString("freq");
        if (optString == null) {
            return "{}";
        }
        String[] split = optString.contains("\n") ? optString.split("\n") : new String[]{optString};
        JSONArray jSONArray = new JSONArray();
        for (String str : split) {
            jSONArray.put(str.trim());
        }
        optJSONObject.put("translate", jSONArray);
        // A missing or non-numeric freq falls back to 1000.
        long j = 1000;
        if (optString2 != null) {
            try {
                j = Long.valueOf(optString2).longValue();
            } catch (NumberFormatException unused) {
                Logger.info("freq number parse error!");
            }
        }
        // clamp freq into [1000, 3000]
        if (j < 1000) {
            // For example, 500 becomes 1000 and 5000 becomes 3000; the result is stored back as a
            // number, not a string.
            j = 1000;
        }
        if (j > 3000) {
            j = 3000;
        }
        optJSONObject.put("freq", j);
        return optJSONObject.toString();
    }
}
