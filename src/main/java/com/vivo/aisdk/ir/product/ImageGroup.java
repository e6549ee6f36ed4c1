/*
 * Reads one shelf image entry from JSON (key, URL, position and product items) and writes it back
 * out in the same layout. The output also carries a fixed "source" value and an "items" array,
 * which is empty when no items were parsed.
 */
package com.vivo.aisdk.ir.product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ImageGroup {
    private String imageKey;
    private String imageUrl;
    private List<ProductItem> items;
    private int position;

    ImageGroup(JSONObject json) {
        this.imageKey = json.optString("imageKey");
        this.imageUrl = json.optString("imageUrl");
        this.position = json.optInt("position");
        JSONArray members = json.optJSONArray("items");
        // When "items" is missing or empty, items stays null, and toJson then writes an empty
        // array.
        if (members != null && members.length() != 0) {
            this.items = new ArrayList();
            for (int i = 0; i < members.length(); i++) {
                ProductItem item = new ProductItem(members.optJSONObject(i));
                // optString never returns null, so title is null only when the array entry was not
                // a JSON object. Only such entries are dropped here; items with an empty title are
                // kept.
                if (item.title != null) {
                    this.items.add(item);
                }
            }
        }
    }

    final JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("imageKey", this.imageKey);
            object.put("imageUrl", this.imageUrl);
            object.put("position", this.position);
            JSONArray members = new JSONArray();
            // The null check sits in the loop condition, so a null list simply produces no
            // iterations.
            for (int i = 0; this.items != null && i < this.items.size(); i++) {
                ProductItem item = this.items.get(i);
                if (!(item == null || item.title == null)) {
                    members.put(item.toJson());
                }
            }
            object.put("items", members);
            // Every shelf is tagged with the same constant source, whatever the input contained.
            object.put("source", "tb");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
