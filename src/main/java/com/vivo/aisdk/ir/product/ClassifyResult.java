/*
 * Parses the recognition config once, in the constructor, into final fields and a list of
 * ClassItem. The getters return these values, and getItems returns the internal list itself.
 */
package com.vivo.aisdk.ir.product;

import com.vivo.aisdk.ir.product.category.ClassItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The recognition config the server sends (299): {"time": ms, "items": [{"id","type"}],
 * "primary": threshold, "secondary": threshold}. Items without an id are left out.
 */
public final class ClassifyResult {
    private final long time;
    private final List<ClassItem> items = new ArrayList<>();
    private final float primary;
    private final float secondary;

    public ClassifyResult(JSONObject data) {
        time = data.optLong("time");
        // A missing or non-numeric threshold falls back to 0.8 for primary and 0.5 for secondary;
        // a missing time gives 0.
        primary = (float) data.optDouble("primary", 0.8);
        secondary = (float) data.optDouble("secondary", 0.5);
        JSONArray array = data.optJSONArray("items");
        // A missing items array leaves the list empty. Entries that are not objects are skipped,
        // and a missing "type" gives 0, so {"id":7} becomes ClassItem(7, 0).
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.has("id")) {
                items.add(new ClassItem(item.optInt("id"), item.optInt("type")));
            }
        }
    }

    public long getTime() {
        return time;
    }

    public List<ClassItem> getItems() {
        return items;
    }

    public float getPrimary() {
        return primary;
    }

    public float getSecondary() {
        return secondary;
    }
}
