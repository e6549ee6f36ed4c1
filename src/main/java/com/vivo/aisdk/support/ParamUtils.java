package com.vivo.aisdk.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.vivo.aisdk.AISdk;
import com.vivo.aisdk.env.ContextHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The query parameters of the SDK's server requests. */
public final class ParamUtils {
    /** Prefix of the SDK's own options in a caller's params; they are not sent. */
    private static final String INNER_PREFIX = "_AISDK_INNER_";

    private ParamUtils() {
    }

    /** Who asks: user, app and device. */
    private static Map<String, String> commonParams() {
        Map<String, String> common = new LinkedHashMap<>();
        Context context = ContextHolder.getContext();
        common.put("userId", AISdk.getInstance().getUserId());
        common.put("pkg", context == null ? "" : context.getPackageName());
        common.put("appVer", String.valueOf(versionOf(context == null ? null : context.getPackageName())));
        common.put("model", Build.MODEL);
        common.put("osVer", Build.VERSION.RELEASE);
        common.put("lang", Locale.getDefault().toLanguageTag());
        return common;
    }

    /** Appends the common params as "k=v&k=v" (the caller has written the "?"). */
    public static void appendCommonParams(StringBuilder url) {
        String sep = "";
        for (Map.Entry<String, String> e : commonParams().entrySet()) {
            url.append(sep).append(e.getKey()).append('=').append(encode(e.getValue()));
            sep = "&";
        }
    }

    public static void addCommonParams(Map<String, String> params) {
        params.putAll(commonParams());
    }

    /** Appends each caller param as "&k=v", leaving out null values and the SDK's own options. */
    public static void appendParams(Map<String, String> params, StringBuilder url) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null && !e.getKey().startsWith(INNER_PREFIX)) {
                url.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
    }

    /** URL-encoded (UTF-8); null gives "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Version code of the app store that installed this app, 0 when none. */
    public static int getAppStoreVersion() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return 0;
        }
        return versionOf(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /** Version code of an installed package, or 0 when it is not installed. */
    public static int versionOf(String pkg) {
        Context context = ContextHolder.getContext();
        if (context == null || pkg == null) {
            return 0;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** Uploads go to the image store server when the "aisdk_image_store" setting is on. */
    public static boolean isImageStoreEnabled() {
        return ConvertUtils.isTrue(PreferenceUtils.getString("aisdk_image_store", "false"));
    }

    /** The on-device service is used from version 1000 (not 2000) when "aisdk_low_version" is on. */
    public static boolean isLowVersionSupported() {
        return ConvertUtils.isTrue(PreferenceUtils.getString("aisdk_low_version", "false"));
    }

    /** The value of key in params; null when params is null or has no such key. */
    public static String getParam(Map<String, String> params, String key) {
        return params == null ? null : params.get(key);
    }
}
