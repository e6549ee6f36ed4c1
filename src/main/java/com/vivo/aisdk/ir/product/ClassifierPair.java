package com.vivo.aisdk.ir.product;

import com.vivo.aisdk.ir.product.category.CategoryMatcher;

import org.json.JSONObject;

/**
 * The category config: "rough" keywords (general) and "specific" keywords (similar), each a
 * matcher from keyword to class ids. A part missing from the config gives a null matcher.
 */
public final class ClassifierPair {
    public final CategoryMatcher general;
    public final CategoryMatcher similar;

    public ClassifierPair(JSONObject config) {
        JSONObject rough = config.optJSONObject("rough");
        JSONObject specific = config.optJSONObject("specific");
        general = rough == null ? null : new CategoryMatcher(rough);
        similar = specific == null ? null : new CategoryMatcher(specific);
    }
}
