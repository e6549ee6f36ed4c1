/*
 * Parses a text analysis response into the OCR text, its source, a list of participles and a
 * filtered list of recommended verticals, and writes them back out through toJson. Parsing stops
 * early at each missing section, so a result may hold only the OCR fields. Verticals keep their
 * response order after unwanted types and duplicates are dropped.
 */
package com.vivo.aisdk.ocr;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a text analysis of OCR content, holding its participles and recommended verticals.
 */
public final class TextAnalyseResult {

    private boolean hasTime;
    private boolean hasContact;
    public List<Participle> getParticiples() {
        return participles;
    }

    public void setParticiples(List<Participle> participles) {
        this.participles = participles;
    }

    /**
     * Null, not an empty list, when the response had no participle entries.
     */
    private List<Participle> participles;

    public final String getOcrContent() {
        return ocrContent;
    }

    private String ocrContent;
    private String ocrSource;
    /**
     * Null when no vertical was sent or none survived the filter; toJson then leaves the key out.
     */
    private List<RecommendBean> verticals;

    public TextAnalyseResult(JSONObject object) throws JSONException {
        if (object == null) {
            throw new JSONException("new textAnalyseResult json should not be null!");
        }
        JSONObject textAnalyseObj = object.optJSONObject("textAnalysis");
        // optString yields "" for a missing key, so both fields are non-null after this
        // constructor.
        ocrContent = object.optString("ocrContent");
        ocrSource = object.optString("ocrSource");

        // Without a textAnalysis object, only the OCR fields are set.
        if (textAnalyseObj == null) {
            return;
        }

        hasTime = textAnalyseObj.optBoolean("hasTime");
        hasContact = textAnalyseObj.optBoolean("hasContact");

        JSONArray participleList = textAnalyseObj.optJSONArray("participle");

        // Verticals are parsed only after participles, so a response with no participles also
        // yields no verticals.
        if (participleList == null || participleList.length() == 0) {
            return;
        }

        participles = new ArrayList<Participle>();
        for (int i = 0; i < participleList.length(); i++) {
            // getJSONObject throws JSONException for a non-object entry, which aborts the whole
            // constructor.
            JSONObject participleObj = participleList.getJSONObject(i);
            Participle participle = new Participle(participleObj);
            participles.add(participle);
        }

        JSONArray verticalList = textAnalyseObj.optJSONArray("verticals");
        if (verticalList == null || verticalList.length() == 0) {
            return;
        }
        verticals = new ArrayList<RecommendBean>();

        for (int i = 0; i < verticalList.length(); i++) {
            JSONObject verticalJsonObject = verticalList.getJSONObject(i);

            // verticals without a type id or of type 5 or 102 are skipped, duplicates too
            String typeId = verticalJsonObject.optString("typeId");
            if (!TextUtils.isEmpty(typeId) && !"5".equals(typeId) && !"102".equals(typeId)) {
                RecommendBean bean = new RecommendBean(verticalJsonObject);
                // contains uses RecommendBean.equals, so a vertical whose json text matches an
                // earlier one is dropped and the first one stays.
                if (!verticals.contains(bean)) {
                    verticals.add(bean);
                }
            }
        }
    }

    public TextAnalyseResult() {
    }

    public final JSONArray toParticipleArray() {
        // Returns null rather than an empty array so toJson can leave the key out.
        if (participles == null || participles.isEmpty()) {
            return null;
        }
        JSONArray participleArray = new JSONArray();
        for (Participle p : participles) {
            participleArray.put(p.toJsonObject());
        }
        return participleArray;
    }

    private JSONArray toVerticalArray() {
        if (verticals == null || verticals.isEmpty()) {
            return null;
        }
        JSONArray verticalArray = new JSONArray();
        for (RecommendBean v : verticals) {
            JSONObject obj = v.toJsonObject();
            verticalArray.put(obj);
        }
        return verticalArray;
    }

    public final JSONObject toJson() {
        JSONObject resultJsonObject = new JSONObject();
        try {
            // Empty strings and null arrays are left out, so a result from the no-arg constructor
            // yields {}.
            if (!TextUtils.isEmpty(ocrContent)) {
                resultJsonObject.put("ocrContent", ocrContent);
            }
            if (!TextUtils.isEmpty(ocrSource)) {
                resultJsonObject.put("ocrSource", ocrSource);
            }
            JSONArray participleArray = toParticipleArray();
            if (participleArray != null) {
                resultJsonObject.put("participle", participleArray);
            }
            JSONArray verticalArray = toVerticalArray();
            if (verticalArray != null) {
                resultJsonObject.put("verticals", verticalArray);
            }
        } catch (JSONException e) {
            // On a JSONException, the object is returned with whatever keys were already added.
            e.printStackTrace();
        }
        return resultJsonObject;
    }

    @Override
    public final String toString() {
        // Each call rebuilds the json, parsing every vertical's stored text again.
        return toJson().toString();
    }
}
