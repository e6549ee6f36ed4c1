package com.vivo.aisdk.ocr;

import org.json.JSONException;
import org.json.JSONObject;

/** One word segment of a text analysis, kept as the server sent it. */
public final class Participle {
    private final String json;

    public Participle(JSONObject object) throws JSONException {
        if (object == null) {
            throw new JSONException("participle should not be null!");
        }
        json = object.toString();
    }

    /** A new object on each call; null when the kept text doesn't parse. */
    public JSONObject toJsonObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
