/*
 * Decodes raw QR-code text into a DeviceInfo using scan rules from GlobalScanManager, fills in
 * details from the local product-code and category tables, and can turn the result into a small
 * config JSON; it also opens the app store's detail page. parseQrCode tries the rules in list
 * order and uses the first whose main regex is found in the text. That rule's type, sub-type and
 * serial-number items each cut a substring from their own regex match, and each falls back to the
 * item's default string. The type and sub type then look up the product, whose vendor id and main
 * code look up the category name.
 */
package com.vivo.iot.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.iot.sdk.db.DbUtils;
import com.vivo.iot.sdk.db.DeviceCategoryInfo;
import com.vivo.iot.sdk.db.DeviceInfo;
import com.vivo.iot.sdk.db.ProductCodeInfo;
import com.vivo.iot.sdk.devicescan.GlobalScanManager;
import com.vivo.iot.sdk.devicescan.QrcodeScanRule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeHelper {
    private static final String TAG = QrCodeHelper.class.getSimpleName();
    /**
     * Package that the store intent is sent to.
     */
    private static final String PKG_APP_STORE = "com.bbk.appstore";

    public static boolean jumpToAppStoreDetail(Context context) {
        if (context == null) {
            IotLog.v(TAG, "[jumpToAppStoreDetail] context null.");
            return false;
        }

        Intent intent = new Intent();
        Uri uri = new Uri.Builder()
                .scheme("market")
                .authority("details")
                .appendQueryParameter("id", "com.vivo.vhome")
                .build();
        intent.setPackage(PKG_APP_STORE);
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK clears the
        // target task first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setData(uri);

        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            Map<String, String> params = new HashMap<>();
            params.put("is_auto_down", "false");
            params.put("th_name", pkgInfo.packageName);
            params.put("th_version", Integer.toString(pkgInfo.versionCode));
            // The cast selects the putExtra(String, Serializable) overload; HashMap is
            // Serializable.
            intent.putExtra("param", (Serializable)params);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "[jumpToAppStoreDetail] ex:" + e);
        }

        return false;
    }

    public static DeviceInfo parseQrCode(String rawString) {
        if (TextUtils.isEmpty(rawString)) {
            return null;
        }

        // A null or empty rule list returns null; the log appends whether the list was null.
        List<QrcodeScanRule> decodeRegexList = GlobalScanManager.getInstance().getQrcodeListRegex();
        if (decodeRegexList == null || decodeRegexList.size() == 0) {
            IotLog.v(TAG, "[parseQrCode] decodeRegexList null."
                            +(decodeRegexList==null));
            return null;
        }

        try {
            for (QrcodeScanRule decodeRegex : decodeRegexList) {
                // DOTALL lets "." match line breaks in multi-line codes.
                Pattern p = Pattern.compile(decodeRegex.getMainregex(), Pattern.DOTALL);
                Matcher m = p.matcher(rawString);
                // The first rule that matches ends the loop and returns, even when its items
                // extract nothing.
                if (!m.find()) {
                    continue;
                }

                // The vendor code comes from the matched rule, not from the scanned text.
                String vendorCode = decodeRegex.getVendorCode();
                DeviceInfo decodeResult = new DeviceInfo();
                decodeResult.setVendorCode(vendorCode);
                decodeResult.setQrCode(rawString);

                // Type
                String type = null;
                QrcodeScanRule.Item typeRegex = decodeRegex.getType();
                if (typeRegex != null) {
                    String regex = typeRegex.getSubregex();
                    if (!TextUtils.isEmpty(regex)) {
                        Pattern typePattern = Pattern
                                .compile(regex);
                        Matcher typeMatcher = typePattern.matcher(rawString);
                        if (typeMatcher.find()) {
                            String typeValue = typeMatcher.group();
                            StringBuffer buf = new StringBuffer(typeValue);
                            // Position and length cut the match, e.g. match "AB1234", position 2,
                            // length 3 gives "123"; a negative length takes the rest, and position
                            // 0 or length 0 leaves the value null so the default is used.
                            if (typeRegex.getPosition() > 0 && typeRegex.getLen() > 0) {// 取长度
                                type = buf.substring(typeRegex.getPosition(), typeRegex.getPosition()
                                        + typeRegex.getLen());
                            } else if (typeRegex.getPosition() > 0 && typeRegex.getLen() < 0) {// 取到结尾
                                type = buf.substring(typeRegex.getPosition());
                            }
                        }
                    }
                    if (TextUtils.isEmpty(type)) {
                        type = typeRegex.getDfStr();
                    }
                }

                // protocol
                String protocol = null;
                // Extracted the same way as the type; with no match and no default it stays null
                // and is passed to the query as null.
                QrcodeScanRule.Item protocolRegex = decodeRegex.getSubtype();
                if (protocolRegex != null) {
                    String regex = protocolRegex.getSubregex();
                    if (!TextUtils.isEmpty(regex)) {
                        Pattern protocolPattern = Pattern
                                .compile(regex);
                        Matcher protocolMatcher = protocolPattern.matcher(rawString);
                        if (protocolMatcher.find()) {
                            String protocolValue = protocolMatcher.group();
                            StringBuffer buf = new StringBuffer(protocolValue);
                            if (protocolRegex.getPosition() > 0 && protocolRegex.getLen() > 0) {// 取长度
                                protocol = buf.substring(protocolRegex.getPosition(),
                                        protocolRegex.getPosition() + protocolRegex.getLen());
                            } else if (protocolRegex.getPosition() > 0 && protocolRegex.getLen() < 0) { // 取到结尾
                                protocol = buf.substring(protocolRegex.getPosition());
                            }
                        }
                    }
                    if (TextUtils.isEmpty(protocol)) {
                        protocol = protocolRegex.getDfStr();
                    }
                }

                // 根据厂商码,local协议码,产品码获取产品详细信息.
                if (!TextUtils.isEmpty(type)) {
                    ProductCodeInfo productInfo = DbUtils.queryProductCodeInfo(
                            vendorCode,
                            type,
                            protocol);
                    if (productInfo != null) {
                        String vendorId = productInfo.getVendorId();
                        String vendorName = productInfo.getVendorName();
                        long mainCode = productInfo.getMainCode();
                        // 设置厂商id、厂商名、产品码等.
                        decodeResult.setVendorId(vendorId);
                        decodeResult.setVendorName(vendorName);
                        // The product's main code serves as the device's class id.
                        decodeResult.setClassId(mainCode);
                        // 根据subType/mainType设置产品名字.
                        String subName = productInfo.getSubName();
                        String mainName = productInfo.getMainName();
                        // A sub name wins over the main name; they are joined with no separator,
                        // e.g. vendor "X" and sub name "Lamp" give "XLamp".
                        if (!TextUtils.isEmpty(subName)) {
                            decodeResult.setName(vendorName + subName);
                        } else if (!TextUtils.isEmpty(mainName)) {
                            decodeResult.setName(vendorName + mainName);
                        }
                        // 品类信息.
                        DeviceCategoryInfo localCategoryInfo = DbUtils.getLocalCategoryInfo(vendorId, mainCode);
                        if (localCategoryInfo != null) {
                            decodeResult.setClassName(localCategoryInfo.getClassName());
                        }
                    }
                }

                // SN
                QrcodeScanRule.Item snRegex = decodeRegex.getSn();
                if (snRegex != null) {
                    String sn = null;
                    String regex = snRegex.getSubregex();
                    if (!TextUtils.isEmpty(regex)) {
                        Pattern snPattern = Pattern
                                .compile(regex);
                        Matcher snMatcher = snPattern.matcher(rawString);
                        if (snMatcher.find()) {
                            String snValue = snMatcher.group();
                            StringBuffer buf = new StringBuffer(snValue);
                            if (snRegex.getPosition() > 0 && snRegex.getLen() > 0) {// 取长度
                                sn = buf.substring(snRegex.getPosition(), snRegex.getPosition()
                                        + snRegex.getLen());
                            } else if (snRegex.getPosition() > 0 && snRegex.getLen() < 0) { // 取到结尾
                                sn = buf.substring(snRegex.getPosition());
                            }
                            // May store null here; the default below then replaces it when the
                            // rule has one.
                            decodeResult.setDeviceSn(sn);
                        }
                    }
                    if (TextUtils.isEmpty(sn)) {
                        sn = snRegex.getDfStr();
                    }
                    if (!TextUtils.isEmpty(sn)) {
                        decodeResult.setDeviceSn(sn);
                    }
                }

                return decodeResult;
            }
        } catch (Exception e) {
            // An invalid regex or an out-of-range substring ends the whole parse with null, and
            // later rules are not tried.
            IotLog.e(TAG, "[parseQrCode] ex:" + e.getMessage());
        }

        return null;
    }

    /**
     * Serialises the vendor id, class id, serial number and raw QR text into a JSON string;
     * returns "" for null info or a JSONException.
     */
    public static String getConfigJson(DeviceInfo info) {
        if (info == null) {
            return "";
        }

        String jsonStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null getter result leaves
            // that field out of the output.
            jsonObject.put("vendorId", info.getVendorId());
            jsonObject.put("classId", info.getClassId());
            jsonObject.put("deviceSn", info.getDeviceSn());
            jsonObject.put("qrCode", info.getQrCode());
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonStr;
    }
}
