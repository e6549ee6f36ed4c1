/*
 * Turns a question search reply into JSON text that holds only its "data" array.
 */
package com.vivo.aisdk.ir.result;

import com.vivo.aisdk.http.convert.JsonConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Question search reply: {"data": [question cards]}. */
public final class QuestionResultParser extends JsonConverter<String> {
    @Override
    protected String parseData(JSONObject json) throws JSONException {
        JSONArray data = json.optJSONArray("data");
        // optJSONArray gives null when "data" is missing or is not an array, so the result is then
        // {"data":[]} rather than an error.
        return new JSONObject().put("data", data == null ? new JSONArray() : data).toString();
    }
}
