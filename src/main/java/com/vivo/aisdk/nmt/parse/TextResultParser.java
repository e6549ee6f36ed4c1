/*
 * Builds the JSON string that TranslateCallback2 reads. The translation text is split on newlines
 * into a trimmed "translate" array, and freq is parsed and kept within 1000..3000. A reply without
 * data gives the string "{}".
 */
package com.vivo.aisdk.nmt.parse;

import com.vivo.aisdk.http.convert.JsonConverter;
import com.vivo.aisdk.support.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TextResultParser extends JsonConverter {
    @Override
    protected final Object parseData(JSONObject json) throws JSONException {
        return parseTranslation(json);
    }

    private static String parseTranslation(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return "{}";
        }
        String translation = data.optString("translation");
        String freqText = data.optString("freq");
        if (translation == null) {
            return "{}";
        }
        // For example, "Hi \n there" becomes ["Hi","there"], and text without a newline gives a
        // one-element array.
        String[] split = translation.contains("\n") ? translation.split("\n") : new String[]{translation};
        JSONArray lines = new JSONArray();
        for (String line : split) {
            lines.put(line.trim());
        }
        data.put("translate", lines);
        long freq = 1000;
        if (freqText != null) {
            try {
                // An absent freq reads as an empty string, which fails to parse like any other
                // non-numeric text and leaves the default of 1000.
                freq = Long.valueOf(freqText).longValue();
            } catch (NumberFormatException unused) {
                Logger.info("freq number parse error!");
            }
        }
        // clamp freq into [1000, 3000]
        if (freq < 1000) {
            freq = 1000;
        }
        if (freq > 3000) {
            freq = 3000;
        }
        data.put("freq", freq);
        return data.toString();
    }
}
