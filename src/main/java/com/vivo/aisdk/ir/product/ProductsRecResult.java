/*
 * Gathers product recommendation beans into one result with type id "3004". addProducts collects
 * any number of source groups and parseShelf keeps a single shelf image group. toJsonObject writes
 * the shelf first and then the groups in the order they were added, all in one "products" array.
 * isKnownType gates the output: with nothing collected, toJsonObject returns an empty object.
 */
package com.vivo.aisdk.ir.product;

import android.text.TextUtils;

import com.vivo.aisdk.ocr.RecommendBean;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProductsRecResult extends RecommendBean {
    private List<SourceGroup> products;
    private ImageGroup shelf;

    public ProductsRecResult() {
        // typeId is inherited from RecommendBean, and toJsonObject writes it out.
        this.typeId = "3004";
    }

    public final void addProducts(RecommendBean product) {
        JSONObject json;
        SourceGroup source;
        // Beans that are null or not product-typed according to ConvertUtils.isProductType are
        // ignored without logging.
        if (product != null && ConvertUtils.isProductType(product.getTypeId())) {
            json = product.toJsonObject();
            if (json != null) {
                source = new SourceGroup(json);
                // A group is kept only if it has a non-empty products array and SourceGroup found
                // a non-empty source. Anything else is logged and dropped.
                boolean isValid = source.products != null && source.products.length() != 0;
                if (isValid && !TextUtils.isEmpty(source.source)) {
                    // The list is created on the first valid group, so it stays null until
                    // something is accepted.
                    if (this.products == null) {
                        this.products = new ArrayList();
                    }
                    this.products.add(source);
                } else {
                    Logger.d("ProductsRecResult", "product is invalid !!");
                }
            }
        }
    }

    /**
     * Each call replaces any earlier shelf. No content check is made, so a shelf with no items
     * still makes isKnownType true.
     */
    public final void parseShelf(RecommendBean product) {
        if (product != null && ConvertUtils.isProductType(product.getTypeId())) {
            JSONObject json = product.toJsonObject();
            if (json != null) {
                this.shelf = new ImageGroup(json);
            }
        }
    }

    public final boolean isKnownType() {
        return (this.products != null && this.products.size() != 0) || this.shelf != null;
    }

    @Override
    public final JSONObject toJsonObject() {
        if (!isKnownType()) {
            // This empty object has no typeId, unlike a populated result.
            return new JSONObject();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("typeId", this.typeId);
            JSONArray list = new JSONArray();
            if (this.shelf != null) {
                list.put(this.shelf.toJson());
            }
            if (!(this.products == null || this.products.size() == 0)) {
                for (int i = 0; i < this.products.size(); i++) {
                    list.put(this.products.get(i).toJson());
                }
            }
            result.put("products", list);
        } catch (JSONException e) {
            // On a build error the partially filled result is still returned.
            Logger.e("ProductsRecResult", "json build error !!", e);
        }
        return result;
    }
}
