/*
 * Turns server JSON responses into device-category records, product-code rows and a config bean.
 * Each parser first reads the root "code" field and only walks the "data" section when that code
 * equals 200. parseProducts groups vendor ids by category id and saves the matching categories
 * through DbUtils. parseProductType and parseProductCodes fill an object or list the caller passes
 * in and return the code. parseConfigs returns a Gson-built bean or null. Empty input, or a root
 * that cannot be parsed, gives 9999 (or null), and parse failures are logged rather than thrown.
 */
package com.vivo.iot.sdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.iot.sdk.db.DbUtils;
import com.vivo.iot.sdk.db.DeviceCategoryInfo;
import com.vivo.iot.sdk.db.ProductCodeInfo;
import com.vivo.iot.sdk.devicescan.bean.JsonConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    private static final String TAG = "JsonParser";

    /**
     * Keys of the product-code response read by parseProductCodes; K_PCODE_VENDOR_CODE has the
     * same text as K_MANUFACTURERID below.
     */
    public static final String K_PCODE_PRODUCTS = "products";
    public static final String K_PCODE_VENDOR_NAME = "manufacturerName";
    public static final String K_PCODE_VENDOR_CODE = "manufacturerId";
    public static final String K_PCODE_VENDOR_ID = "vendorId";
    public static final String K_PCODE_SUBTYPES = "subType";
    public static final String K_PCODE_CATEGORY = "category";
    public static final String K_PCODE_MAIN_CODE = "mainCode";
    public static final String K_PCODE_MAIN_NAME = "mainName";
    public static final String K_PCODE_PRODUCT_CODE = "productCode";
    public static final String K_PCODE_SUB_CODE = "subCode";
    public static final String K_PCODE_SUB_NAME = "subName";
    public static final String K_PCODE_VERSION = "version";

    /**
     * Keys of the category and product-type responses read by parseProducts and parseProductType.
     */
    private static final String K_CODE = "code";
    private static final String K_DATA = "data";
    private static final String K_CATEGORY_DATA = "otherData";
    private static final String K_CATEGORY_CLASSNAME = "typeName";
    private static final String K_CATEGORY_URL = "typeImageUrl";
    private static final String K_CATEGORY_CLASSID = "typeRefId";
    private static final String K_IMAGE_URL = "imageUrl";
    public static final String K_MANUFACTURERID = "manufacturerId";

    /*
    * 产品列表解析json:
    *   1.统计厂商的品类信息数据并填入DeviceCategoryInfo列表。
    *   2.将1中的数据保存入数据库。
    *
    * @param jsonStr 产品列表json字符串
    * @return 服务查询接口返回的code
    */
    public static int parseProducts(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            // Empty or null input returns 9999 without touching the database.
            return 9999;
        }

        // Stays 9999 only if the root cannot be parsed; once the code is read, that value is
        // returned even if a later step throws.
        int errCode = 9999;
        try {
            JSONObject jsonRoot = new JSONObject(jsonStr);
            // optInt gives 0 when "code" is absent, so a response without a code returns 0 and
            // saves nothing.
            errCode = jsonRoot.optInt(K_CODE);
            if (errCode == 200) {
                // Category id to comma-joined vendor ids, collected across every array in the data
                // section before otherData is read.
                Map<Integer, String> map = new HashMap<>();
                // Data is an object of objects whose values are arrays of category entries, e.g.
                // {"a":{"b":[{"typeRefId":5,"manufacturerId":"12"}]}}; the two outer key names are
                // only used for lookup.
                JSONObject jsonObject = jsonRoot.getJSONObject(K_DATA);
                Iterator<String> data = jsonObject.keys();
                if (data != null) {
                    while (data.hasNext()) {
                        String next = data.next();
                        // getJSONObject and getJSONArray throw when a value has another type,
                        // which ends the parse with the code already read and nothing saved.
                        JSONObject obj = jsonObject.getJSONObject(next);
                        Iterator<String> items = obj.keys();
                        if (items != null) {
                            while (items.hasNext()) {
                                String item = items.next();
                                JSONArray array = obj.getJSONArray(item);
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObj = array.getJSONObject(i);
                                        if (jsonObj != null) {
                                            int classId = jsonObj.optInt(K_CATEGORY_CLASSID);
                                            String vendorIds = jsonObj.optString(K_MANUFACTURERID);
                                            // Entries with a missing or non-positive typeRefId
                                            // (optInt gives 0) or an empty manufacturerId are
                                            // skipped.
                                            if (classId > 0 && !TextUtils.isEmpty(vendorIds)) {
                                                if (map.containsKey(classId)) {
                                                    String value = map.get(classId);
                                                    // Ids are merged by a whole-id match against the joined
                                                    // text. For example, "12" then "34" gives "12,34",
                                                    // and a later "12" leaves it unchanged.
                                                    if (!("," + value + ",").contains("," + vendorIds + ",")) {
                                                        value = value + "," + vendorIds;
                                                        map.put(classId, value);
                                                    }
                                                } else {
                                                    // The first id seen for a class starts its list.
                                                    map.put(classId, vendorIds);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // otherData is an optional root array that supplies the name and image of each
                // category; the order of the saved list follows it.
                JSONArray otherData = jsonRoot.optJSONArray(K_CATEGORY_DATA);
                if (otherData != null) {
                    ArrayList<DeviceCategoryInfo> categoryInfos = new ArrayList();
                    for (int i = 0; i < otherData.length(); i++) {
                        JSONObject otherObj = otherData.getJSONObject(i);
                        if (otherObj != null) {
                            int classId = otherObj.optInt(K_CATEGORY_CLASSID);
                            // Only classes that collected at least one vendor id are kept; an
                            // otherData entry with typeRefId 5 and no matching data entry is
                            // dropped.
                            if (map.containsKey(classId)) {
                                String values = map.get(classId);
                                DeviceCategoryInfo deviceCategoryInfo = new DeviceCategoryInfo();
                                deviceCategoryInfo.setClassId(classId);
                                deviceCategoryInfo.setClassName(otherObj.optString(K_CATEGORY_CLASSNAME));
                                deviceCategoryInfo.setUrl(otherObj.optString(K_CATEGORY_URL));
                                deviceCategoryInfo.setVendorIds(values);
                                categoryInfos.add(deviceCategoryInfo);
                            }
                        }
                    }

                    // When no category matched, no database call is made.
                    if (categoryInfos.size() > 0) {
                        DbUtils.updateDeviceCategorys(categoryInfos);
                    }
                }
            }
        } catch (Exception e) {
            // Logged at verbose level; errCode keeps the code read before the failure.
            IotLog.v(TAG, "[parseProducts] ex:" + e.getMessage());
        }

        return errCode;
    }

    /*
    * 产品类型解析json:
    *   取得图片地址并设置到deviceCategoryInfo,得不到图片地址时返回9999。
    *
    * @param jsonStr 产品类型字符串
    * @return 服务查询接口返回的code
    */
    public static int parseProductType(String jsonStr, DeviceCategoryInfo deviceCategoryInfo) {
        // A null target returns 9999 before the string is parsed.
        if (TextUtils.isEmpty(jsonStr) || (deviceCategoryInfo == null)) {
            return 9999;
        }

        int errCode = 9999;
        try {
            JSONObject dataJson = new JSONObject(jsonStr);
            if (dataJson != null) {
                // 将请求数据设置到对象里.
                int code = dataJson.optInt(K_CODE);
                // A code other than 200 skips the data section and is returned as is.
                if (code == 200) {
                    JSONObject jsonObject = dataJson.getJSONObject(K_DATA);
                    if (jsonObject != null) {
                        String imageUrl = jsonObject.optString(K_IMAGE_URL);
                        // With code 200 but no imageUrl, 9999 is returned and the target keeps its
                        // old URL.
                        if (TextUtils.isEmpty(imageUrl)) {
                            return errCode;
                        }
                        deviceCategoryInfo.setUrl(imageUrl);
                    }
                }
                // Reached for codes other than 200, and for 200 once the URL has been set.
                errCode = code;
            }

        } catch (Exception e) {
            // A parse error leaves errCode at 9999.
            IotLog.v(TAG, "[parseProductType] ex:" + e.getMessage());
        }

        return errCode;
    }

    /**
     * Flattens the product-code response into codeInfos: one ProductCodeInfo per sub type, or one
     * per product that has no sub types. Each row carries the root version and its vendor's id,
     * code and name. Required fields are read with get methods, so a missing one throws
     * JSONException. That exception is logged, rows already added stay in the list, and the code
     * already read is returned.
     */
    public static int parseProductCodes(String content, ArrayList<ProductCodeInfo> codeInfos) {
        if (TextUtils.isEmpty(content) || codeInfos == null) {
            return 9999;
        }

        int errCode = 9999;

        try {
            JSONObject rootObj = new JSONObject(content);
            // getInt throws when "code" is missing or not a number, so the method then returns
            // 9999 with nothing added.
            errCode = rootObj.getInt("code");
            if (errCode == 200) {
                // Read once and copied into every row as the protocol version.
                String version = rootObj.getString(K_PCODE_VERSION);
                JSONArray array = rootObj.getJSONArray("data");

                // getJSONArray throws rather than returning null when "data" is absent; an empty
                // array returns 200 with nothing added.
                if (array == null || array.length() == 0) {
                    return errCode;
                }

                int vendorCount = array.length();
                for (int i = 0; i < vendorCount; i++) {
                    JSONObject itemObj = array.getJSONObject(i);
                    String vendorId = itemObj.getString(K_PCODE_VENDOR_ID);
                    String vendorCode = itemObj.getString(K_PCODE_VENDOR_CODE);
                    String vendorName = itemObj.getString(K_PCODE_VENDOR_NAME);

                    // A vendor whose products array is empty adds no rows; a missing array throws
                    // and ends the parse.
                    JSONArray subArray = itemObj.getJSONArray(K_PCODE_PRODUCTS);
                    if (subArray == null || subArray.length() == 0) {
                        continue;
                    }

                    int productCount = subArray.length();
                    for (int j = 0; j < productCount; j++) {
                        JSONObject productObj = subArray.getJSONObject(j);

                        String productCode = productObj.getString(K_PCODE_PRODUCT_CODE);
                        long mainCode = productObj.getLong(K_PCODE_MAIN_CODE);
                        String mainName = productObj.getString(K_PCODE_MAIN_NAME);
                        // optString gives "" when a product has no category.
                        String category = productObj.optString(K_PCODE_CATEGORY);

                        // The "subType" key is required, but an empty array sends the product down
                        // the main-type branch.
                        JSONArray subTypes = productObj.getJSONArray(K_PCODE_SUBTYPES);
                        if (subTypes != null && subTypes.length() > 0) {
                            // 子类型数据
                            int typeCount = subTypes.length();
                            for (int z = 0; z < typeCount; z++) {
                                JSONObject innerObj = subTypes.getJSONObject(z);
                                String childProductCode = innerObj.getString(K_PCODE_PRODUCT_CODE);
                                long childMainCode = innerObj.getLong(K_PCODE_SUB_CODE);
                                String childName = innerObj.getString(K_PCODE_SUB_NAME);
                                String childCategory = innerObj.optString(K_PCODE_CATEGORY);
                                // An empty child category falls back to the running value; e.g.
                                // product category "A" with children "B" then none gives "B" and
                                // "B", not "B" and "A".
                                if (TextUtils.isEmpty(childCategory)) {
                                    childCategory = category;
                                }
                                ProductCodeInfo info = new ProductCodeInfo();
                                info.setProtocolVersion(version);
                                info.setVendorId(vendorId);
                                info.setVendorCode(vendorCode);
                                info.setVendorName(vendorName);
                                info.setMainProductCode(productCode);
                                info.setMainCode(mainCode);
                                info.setMainName(mainName);
                                info.setSubProductCode(childProductCode);
                                info.setSubCode(childMainCode);
                                info.setSubName(childName);
                                info.setCategory(childCategory);
                                codeInfos.add(info);
                                // 后续子类型未给出品类时沿用此品类
                                category = childCategory;
                            }
                        } else {
                            // 主类型数据
                            ProductCodeInfo info = new ProductCodeInfo();
                            info.setProtocolVersion(version);
                            info.setVendorId(vendorId);
                            info.setVendorCode(vendorCode);
                            info.setVendorName(vendorName);
                            info.setMainProductCode(productCode);
                            info.setMainCode(mainCode);
                            info.setMainName(mainName);
                            // Main-only rows leave every sub field unset.
                            info.setCategory(category);
                            codeInfos.add(info);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; rows added before the failure remain in
            // codeInfos.
            IotLog.d(TAG, "[parseProductCodes] ex:" + e.getMessage());
        }

        return errCode;
    }

    /**
     * Returns the data object mapped into JsonConfigBean by Gson, or null for empty input, a code
     * other than 200, or a JSON error.
     */
    public static JsonConfigBean parseConfigs(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        JsonConfigBean configBean = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            int errCode = jsonObject.getInt(K_CODE);
            if (errCode == 200) {
                JSONObject data = jsonObject.getJSONObject(K_DATA);
                if (data == null) {
                    return null;
                }

                Gson gson = new Gson();
                // The data object is written back to text so that Gson can map its fields onto the
                // bean by name.
                configBean = gson.fromJson(data.toString(), JsonConfigBean.class);
            }
        } catch (JSONException e) {
            IotLog.d(TAG, "[parseConfigs] ex:" + e.getMessage());
        }

        return configBean;
    }
}
