/*
 * Wraps one recommended vertical as its raw json and its typeId, with equality and hashing based
 * on the json text. compareTo orders beans: known typeIds come before unknown ones, known ones
 * follow a fixed priority, and the remaining ties fall back to json text order.
 */
package com.vivo.aisdk.ocr;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recommended vertical of a text analysis result, kept as its raw json.
 * @see TextAnalyseResult
 */
public class RecommendBean implements Comparable {

    protected String typeId;
    protected String json;

    @Override
    public int compareTo(Object another) {
        // A non-RecommendBean argument throws ClassCastException, and a null argument sorts this
        // bean after it.
        RecommendBean b = (RecommendBean) another;
        if (b == null) {
            return 1;
        }
        if (this.equals(b)) {
            return 0;
        }
        final boolean aKnownType = this.isKnownType();
        final boolean bKnownType = b.isKnownType();
        if (aKnownType && bKnownType) {
            // higher priority goes first
            if (b.getPriority() != this.getPriority()) {
                // Example: this typeId 101 (priority 10001) against b typeId 4 (priority 1001)
                // gives 1001 - 10001 = -9000, so this sorts first.
                return b.getPriority() - this.getPriority();
            }
        } else { // known type ones go first
            if (aKnownType) {
                return -1;
            } else if (bKnownType) {
                return 1;
            }
        }
        // Both json values being null was already caught by equals, so at most one is null here,
        // and that one sorts first.
        if (json == null || b.json == null) {
            return json == null ? -1 : 1;
        }
        return json.compareTo(b.json);
    }

    public RecommendBean() {
    }

    public RecommendBean(JSONObject object) throws JSONException {
        if (object == null) {
            throw new JSONException("RecommendBean json data should not be null!");
        }
        json = object.toString();
        // optString gives "" for a missing key and turns a numeric typeId such as 4 into "4".
        typeId = object.optString("typeId");
        if (typeId == null) {
            int typeIntId = object.optInt("typeId");
            if (typeIntId != 0) {
                typeId = String.valueOf(typeIntId);
            }
        }
        if (typeId == null) {
            typeId = "";
        }
    }

    public final String getTypeId() {
        return typeId;
    }

    public final String getJson() {
        return json;
    }

    public JSONObject toJsonObject() {
        JSONObject o = null;
        try {
            // Each call parses a fresh object from the stored text, and returns null when the text
            // does not parse.
            o = new JSONObject(json);
        } catch (JSONException e) {
        }
        return o;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RecommendBean) {
            RecommendBean b = (RecommendBean) o;
            if (TextUtils.equals(json, b.json)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (json == null) {
            return super.hashCode();
        }
        return json.hashCode();
    }

    private boolean isKnownType() {
        // Precondition: typeId is non-null, which the json constructor ensures.
        switch (typeId) {
            case "4":
            case "8":
            case "0":
            case "101":
                return true;
            default:
                return false;
        }
    }

    // the higher int value, the more priority
    private int getPriority() {
        // Resulting order: 101, then 4, then 0, then 8, then every other type at priority 1.
        switch (typeId) {
            case "101":
                return 10001;
            case "4":
                return 1001;
            case "0":
                return 101;
            case "8":
                return 11;
            default:
                return 1;
        }
    }

    @Override
    public String toString() {
        return json;
    }

}
