package com.vivo.aisdk.support;

import android.content.Context;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.aisdk.env.ContextHolder;

import java.util.UUID;

/** Request codes and their names, the servers' addresses, network state and value conversions. */
public final class ConvertUtils {
    private static final String DOMAIN = ".aisdk.example";

    private static volatile String imageId;

    private ConvertUtils() {
    }

    /** The base URL of the server of a request code: each service has its own host. */
    public static String getServerUrl(int code) {
        return "https://" + typeToString(code).toLowerCase(java.util.Locale.ROOT) + DOMAIN;
    }

    /** The base URL of the translation server. */
    public static String getServerUrl() {
        return "https://translate" + DOMAIN;
    }

    public static String getImageServerUrl() {
        return "https://image" + DOMAIN;
    }

    public static String typeToString(int code) {
        switch (code) {
            case 201: return "ocr";
            case 202: return "picAnalysis";
            case 203: return "mdl";
            case 204: return "questionAnalysis";
            case 205: return "ocrRecommend";
            case 206: return "viewItemDetails";
            case 207: return "viewSearchList";
            case 208: return "loadMdl";
            case 209: return "clearMdl";
            case 210: return "imageClassify";
            case 211: return "isDocument";
            case 212: return "classify";
            case 213: return "getAdRes";
            case 214: return "ocrRecommendVnlp2";
            case 215: return "iotAnalysis";
            case 216: return "contactsCardAnalysis";
            case 217: return "questionCal";
            case 218: return "getRes";
            case 219: return "smartPetFood";
            case 220: return "garbageRecognition";
            case 299: return "loadConfig";
            case 401: return "translate";
            case 405: return "translateImg";
            case 406: return "suggest";
            case 407: return "langDetect";
            case 1001: return "osPicAnalysis";
            default: return "unknown";
        }
    }

    /** Translation directions by index: "from2to", e.g. 0 "en2zh-CHS"; "unknown" outside the list. */
    private static final String[] DIRECTIONS = {"en2zh-CHS", "zh-CHS2en", "ja2zh-CHS", "zh-CHS2ja",
            "ko2zh-CHS", "zh-CHS2ko", "fr2zh-CHS", "zh-CHS2fr", "ru2zh-CHS", "zh-CHS2ru", "es2zh-CHS", "zh-CHS2es"};

    public static String getTranslateType(int direction) {
        return direction >= 0 && direction < DIRECTIONS.length ? DIRECTIONS[direction] : "unknown";
    }

    /** Image translation takes the same directions as text translation. */
    public static String getImgTranslateType(int direction) {
        return getTranslateType(direction);
    }

    /** A direction is valid when it is in the list; every listed pair is served in each request mode. */
    public static boolean isValidDirection(int direction, int requestMode) {
        return !"unknown".equals(getTranslateType(direction));
    }

    public static String formatCode(int code) {
        return code + "(" + typeToString(code) + ")";
    }

    private static NetworkInfo activeNetwork() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Images are uploaded on Wi-Fi only; each allowed upload gets a new id (getImageId). */
    public static boolean canUpload() {
        if (!isWifiAvailable()) {
            return false;
        }
        imageId = UUID.randomUUID().toString();
        return true;
    }

    /** The id of the image the last canUpload() allowed. */
    public static String getImageId() {
        return imageId;
    }

    /** picAnalysis modes: 1 online, 2 offline, 3 and 4 classify first. */
    public static boolean isValidType(int mode) {
        return mode >= 1 && mode <= 4;
    }

    /** Classify modes: 1 online analysis only, 4 by the classes' types. */
    public static boolean isValidMode(int mode) {
        return mode == 1 || mode == 4;
    }

    /** Request types: 1 online, 2 on-device. */
    public static boolean isValidRequestType(int requestType) {
        return requestType == 1 || requestType == 2;
    }

    /** Result cards that hold products: 3001 products by source, 3002 a shelf image with items. */
    public static boolean isProductType(String typeId) {
        return "3001".equals(typeId) || "3002".equals(typeId);
    }

    public static boolean isTrue(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** The text as an int, 0 when it is not one. */
    public static int toInt(String value) {
        return value == null ? 0 : StringUtils.parse2Int(value, 0);
    }

    /** "left,top,right,bottom" as a RectF; an empty rect when it can't be read. */
    public static RectF parseRect(String value) {
        RectF rect = new RectF();
        String[] parts = value == null ? new String[0] : value.split(",");
        if (parts.length == 4) {
            try {
                rect.set(Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()),
                        Float.parseFloat(parts[2].trim()), Float.parseFloat(parts[3].trim()));
            } catch (NumberFormatException e) {
                rect.setEmpty();
            }
        }
        return rect;
    }
}
