/*
 * Holds the cards of a picture analysis reply and writes them back as JSON. getProducts filters
 * the cards whose type id ConvertUtils marks as products, and hasProduct builds on that list;
 * toJsonObject writes every card plus the optional extra tag.
 */
package com.vivo.aisdk.ocr;

import android.text.TextUtils;

import com.vivo.aisdk.support.ConvertUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a picture analysis: its cards (beans, "data" in JSON), some of which may hold
 * products, and the class ids asked for ("preClasses").
 */
public final class ProductResult {
    /**
     * This list may be null through the no-arg constructor or the setters, and every reader in
     * this class checks for that. getBeans and getRecommendList return the same list.
     */
    private List<RecommendBean> beans;
    private String extraTag;

    public ProductResult() {
    }

    public ProductResult(List<RecommendBean> beans) {
        this.beans = beans;
    }

    /** The cards of a reply's "data" array (none when it is null). */
    public ProductResult(JSONArray data) throws JSONException {
        beans = new ArrayList<>();
        // A null array leaves an empty list; an element that is not an object throws
        // JSONException.
        for (int i = 0; data != null && i < data.length(); i++) {
            beans.add(new RecommendBean(data.getJSONObject(i)));
        }
    }

    public List<RecommendBean> getBeans() {
        return beans;
    }

    public void setBeans(List<RecommendBean> beans) {
        this.beans = beans;
    }

    public List<RecommendBean> getRecommendList() {
        return beans;
    }

    public void setRecommendList(List<RecommendBean> beans) {
        this.beans = beans;
    }

    /** The beans that hold products. */
    public List<RecommendBean> getProducts() {
        // Builds a new list on each call and skips null cards.
        List<RecommendBean> products = new ArrayList<>();
        for (int i = 0; beans != null && i < beans.size(); i++) {
            if (beans.get(i) != null && ConvertUtils.isProductType(beans.get(i).getTypeId())) {
                products.add(beans.get(i));
            }
        }
        return products;
    }

    public boolean hasProduct() {
        // The product list is rebuilt on each call.
        return !getProducts().isEmpty();
    }

    public boolean isEmpty() {
        return beans == null || beans.isEmpty();
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            for (int i = 0; beans != null && i < beans.size(); i++) {
                // Cards that are null, or whose toJsonObject gives null, are left out of "data".
                JSONObject bean = beans.get(i) == null ? null : beans.get(i).toJsonObject();
                if (bean != null) {
                    data.put(bean);
                }
            }
            object.put("data", data);
            // "preClasses" is written only when the extra tag is set and non-empty.
            if (!TextUtils.isEmpty(extraTag)) {
                object.put("preClasses", extraTag);
            }
        } catch (JSONException e) {
            // A JSON failure is logged, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return object;
    }

    public JSONObject toJson() {
        return toJsonObject();
    }
}
