/*
 * Holds one product listing read from JSON and writes it back with empty fields left out. Two
 * input keys have fallbacks: the web link falls back to "url" and the title falls back to "name".
 * As a result, output always uses the keys detailToH5 and title, whichever input key supplied the
 * value. ImageGroup reads the package-private title field to decide whether to keep an item.
 */
package com.vivo.aisdk.ir.product;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ProductItem {
    private String address;
    private String detailToAppUrl;
    private String detailToH5Url;
    private String itemId;
    private String order;
    private String packageName;
    private String price;
    private JSONObject productDto;
    private String sold;
    private String storeName;
    private String tag;
    /**
     * Package-private so ImageGroup can filter on it. It is null only when the constructor
     * received null JSON.
     */
    String title;
    private String thumbnail;

    ProductItem(JSONObject json) {
        // Null JSON leaves every field null, and toJson then returns an empty object.
        if (json != null) {
            this.thumbnail = json.optString("thumbnail");
            this.order = json.optString("order");
            this.detailToH5Url = json.optString("detailToH5");
            this.detailToAppUrl = json.optString("detailToApp");
            // Example: {"url":"u"} with no "detailToH5" key gives detailToH5Url "u", which toJson
            // writes under "detailToH5".
            if (TextUtils.isEmpty(this.detailToH5Url)) {
                this.detailToH5Url = json.optString("url");
            }
            this.title = json.optString("title");
            // Example: {"name":"n"} gives title "n". If neither key is present, title is the empty
            // string, not null.
            if (TextUtils.isEmpty(this.title)) {
                this.title = json.optString("name");
            }
            this.price = json.optString("price");
            this.tag = json.optString("tag");
            this.storeName = json.optString("storeName");
            this.itemId = json.optString("itemId");
            this.sold = json.optString("sold");
            this.address = json.optString("address");
            this.packageName = json.optString("packageName");
            // Unlike the string fields, this stays null when the key is missing or is not an
            // object.
            this.productDto = json.optJSONObject("productDto");
        }
    }

    final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // TextUtils.isEmpty treats null and "" alike. Missing input keys are therefore omitted
            // from the output instead of being written as empty strings.
            if (!TextUtils.isEmpty(this.thumbnail)) {
                result.put("thumbnail", this.thumbnail);
            }
            if (!TextUtils.isEmpty(this.itemId)) {
                result.put("itemId", this.itemId);
            }
            if (!TextUtils.isEmpty(this.price)) {
                result.put("price", this.price);
            }
            if (!TextUtils.isEmpty(this.sold)) {
                result.put("sold", this.sold);
            }
            if (!TextUtils.isEmpty(this.address)) {
                result.put("address", this.address);
            }
            if (!TextUtils.isEmpty(this.order)) {
                result.put("order", this.order);
            }
            if (!TextUtils.isEmpty(this.detailToH5Url)) {
                result.put("detailToH5", this.detailToH5Url);
            }
            if (!TextUtils.isEmpty(this.detailToAppUrl)) {
                result.put("detailToApp", this.detailToAppUrl);
            }
            if (!TextUtils.isEmpty(this.title)) {
                result.put("title", this.title);
            }
            if (!TextUtils.isEmpty(this.tag)) {
                result.put("tag", this.tag);
            }
            if (!TextUtils.isEmpty(this.storeName)) {
                result.put("storeName", this.storeName);
            }
            if (!TextUtils.isEmpty(this.packageName)) {
                result.put("packageName", this.packageName);
            }
            if (this.productDto != null) {
                result.put("productDto", this.productDto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
