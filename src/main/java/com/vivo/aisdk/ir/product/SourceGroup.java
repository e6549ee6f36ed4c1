/*
 * Wraps one product source's JSON array together with its position and source name. The source
 * name is taken from the first child that declares one. ProductsRecResult reads the
 * package-private products and source fields to validate a group before keeping it.
 */
package com.vivo.aisdk.ir.product;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SourceGroup {
    private int position;
    JSONArray products;
    String source;

    SourceGroup(JSONObject json) {
        this.position = json.optInt("position");
        // This stays null when "products" is missing or is not an array.
        this.products = json.optJSONArray("products");
        if (this.products != null && this.products.length() != 0) {
            // Take the source of the first child product that declares one
            for (int i = 0; i < this.products.length(); i++) {
                JSONObject chlidProduct = this.products.optJSONObject(i);
                if (chlidProduct != null) {
                    // optString gives "" for a missing key. Example: [{"a":1},{"source":"x"}]
                    // stops at "x". If no child declares a source, source ends as "", or stays
                    // null when no child is an object.
                    this.source = chlidProduct.optString("source");
                    if (!TextUtils.isEmpty(this.source)) {
                        return;
                    }
                }
            }
        }
    }

    final JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("position", this.position);
            // The array read from "products" is written under "items".
            object.put("items", this.products);
            object.put("source", this.source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
