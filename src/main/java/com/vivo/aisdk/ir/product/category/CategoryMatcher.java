/*
 * Keeps four keyword lists (general, similar, product, food) read from one JSON object and maps a
 * keyword to the numeric type ids of the lists that contain it. appendTypeIds accumulates ids into
 * a caller-supplied list across calls without adding duplicates.
 */
package com.vivo.aisdk.ir.product.category;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryMatcher {
    private List<String> food;
    private List<String> general;
    private List<String> product;
    private List<String> similar;

    public CategoryMatcher(JSONObject json) {
        // With null JSON all four lists stay null, so appendTypeIds never adds anything.
        if (json != null) {
            this.general = parseList(json.optJSONArray("general"));
            this.similar = parseList(json.optJSONArray("similar"));
            this.product = parseList(json.optJSONArray("product"));
            this.food = parseList(json.optJSONArray("food"));
        }
    }

    /**
     * Returns null for a missing or empty array. An array holding only empty strings still yields
     * an empty list, not null. Entries that fail to read are printed and skipped.
     */
    private static List<String> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        if (array.length() == 0) {
            return null;
        }
        List<String> list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            try {
                String item = array.getString(i);
                if (!TextUtils.isEmpty(item)) {
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // Adds the type id of every category list containing the keyword, without duplicates
    public final List<Integer> appendTypeIds(String keyword, List<Integer> result) {
        // A non-null list is modified in place and returned. Example: a keyword found in general
        // and similar, with an empty list passed in, gives [18, 17].
        if (result == null) {
            result = new ArrayList();
        }
        if (this.general != null && this.general.contains(keyword) && !result.contains(18)) {
            result.add(Integer.valueOf(18));
        }
        if (this.similar != null && this.similar.contains(keyword) && !result.contains(17)) {
            result.add(Integer.valueOf(17));
        }
        if (this.product != null && this.product.contains(keyword) && !result.contains(13)) {
            result.add(Integer.valueOf(13));
        }
        // The ids are checked in the order general 18, similar 17, product 13, food 5. A null
        // keyword matches nothing, because parseList keeps no empty or null entries.
        if (this.food != null && this.food.contains(keyword) && !result.contains(5)) {
            result.add(Integer.valueOf(5));
        }
        return result;
    }
}
