/*
 * Static helpers for scan results and app settings. Three checks classify a decoded string: a
 * digit code with a weighted check digit, a 20-digit code starting with 8, and a URL or bare
 * domain. Package queries go through the application's PackageManager. Flags and a timestamp are
 * kept in the default SharedPreferences and written with commit. The class also holds the
 * process-wide scanMode value.
 */
package com.vivo.scanner.scanqr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRCodeUtils {
    private static final String TAG = "VivoScan:QRcodeUtils";

    /**
     * Used with matches(), so the whole string must be six or more ASCII digits.
     */
    private static final Pattern PRODUCT_CODE_PATTERN = Pattern.compile("[0-9]{6,}");

    public static boolean isProductCode(String code) {
        if (AppUtils.isNullOrEmpty(code)) {
            Logger.error(TAG, "isProductCode: code is empty");
            return false;
        }

        if (!PRODUCT_CODE_PATTERN.matcher(code).matches()) {
            return false;
        }

        // 末位为校验位，与其余各位的加权和比对
        int length = code.length();
        int verifyCode = -1;
        int evenSum = 0;
        int oddSum = 0;
        // Weights follow the distance from the right: the digit just before the check digit counts
        // 3, the one before it 1, and so on; the last digit is the check digit.
        for (int i = length - 1; i >= 0; i--) {
            int num = Character.digit(code.charAt(i), 10);
            if (i == length - 1) {
                verifyCode = num;
            } else if ((length - i) % 2 == 1) {
                evenSum += num;
            } else {
                oddSum += num;
            }
        }
        // Weight-1 digits go to evenSum and weight-3 digits go to oddSum. For "120005", evenSum =
        // 2 and oddSum = 1, giving a total of 5 and a check of (10-5)%10 = 5, so it passes.
        // "120003" fails. The outer %10 maps a total that is a multiple of 10 to a check digit of
        // 0.
        int checkDigit = (10 - ((evenSum + 3*oddSum) % 10)) % 10;
        return verifyCode == checkDigit;
    }

    /**
     * True only for exactly 20 characters, all of them digits, with a first character of '8'. Null
     * or empty input gives false.
     */
    public static boolean isTwentyDigitCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        for (int i = 0; i < code.length(); ++i) {
            if (!Character.isDigit(code.charAt(i))) {
                return false;
            }
        }
        if (code.length() != 20 || !code.startsWith("8")) {
            return false;
        }
        return true;
    }

    /**
     * Both patterns are used with find(), and only a match at index 0 counts, so they test a
     * prefix and allow any text after it. URL_PATTERN needs letters followed by "://".
     */
    private static final Pattern URL_PATTERN = Pattern.compile("[a-zA-Z]+://[^\\s]*");
    /**
     * Needs one to six dot-ended labels, then a top-level part of two or more letters, an optional
     * port of one to five digits, and then '/', '?' or the end. "example.com" and "example.com/x"
     * match, while "abc" has no dot and does not.
     */
    private static final Pattern DOMAIN_PATTERN = Pattern.compile("([a-zA-Z0-9\\-]+\\.){1,6}[a-zA-Z]{2,}(:\\d{1,5})?(/|\\?|$)");
    public static boolean isUrl(String code) {
        if (null == code) {
            return false;
        }
        // Surrounding whitespace is trimmed first. Any space left inside, as in "a b.com", rejects
        // the string before either pattern runs.
        code = code.trim();
        if (code.contains(" ")) {
            return false;
        }
        Matcher matcher = URL_PATTERN.matcher(code);
        if (matcher.find()) {
            if (matcher.start() == 0) {
                return true;
            }
        }
        matcher = DOMAIN_PATTERN.matcher(code);
        if (matcher.find()) {
            if (matcher.start() == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(String packageName) {
        final PackageManager pm = ScanApplication.getInstance().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A NameNotFoundException leaves packageInfo null, so a missing package yields false.
        return packageInfo != null;
    }

    //检查该应用是否已经安装且版本达到要求
    public static boolean isAppSupported(String packageName, int minVersionCode) {
        final PackageManager pm = ScanApplication.getInstance().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            Logger.debug(TAG, "isAppSupport: " + packageInfo.versionName + " " + packageInfo.versionCode);
            // The installed versionCode must be at least minVersionCode. A missing package logs a
            // stack trace and falls through to false.
            if (packageInfo.versionCode >= minVersionCode) return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //检查该应用中metadata标记是否开启
    public static boolean getMetaDataBoolean(String packageName, String label) {
        Bundle metaData;
        boolean status;
        try {
            final PackageManager pm = ScanApplication.getInstance().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            metaData = info.metaData;
            // Catching Exception also covers an app with no meta-data Bundle, where metaData is
            // null. In that case, and for a missing package, the result is false.
            status = metaData.getBoolean(label, false);
        } catch (Exception e) {
            Logger.debug(TAG, "get metaData failed");
            status = false;
        }
        return status;
    }

    //  得到该应用的名字
    public static String getAppLabel(String packageName) {
        final PackageManager pm = ScanApplication.getInstance().getPackageManager();
        String appName = "";
        try {
            appName = pm.getApplicationLabel(pm.getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Stays "" when the package is not found.
        return appName;
    }

    public static void openInMarket(String packageName, Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.bbk.appstore");
            HashMap<String, String> extraMap = new HashMap<>();
            extraMap.put("id", "0");
            extraMap.put("is_auto_down", "false");
            extraMap.put("th_name", "com.vivo.scanner");
            extraMap.put("th_version", Integer.toString(213001));
            intent.putExtra("param", extraMap);
            // The intent is started, and the activity finished, only if something can resolve it.
            // Otherwise the call does nothing, and any exception is printed and swallowed.
            if (AppUtils.canResolveIntent(activity, intent)) {
                activity.startActivity(intent);
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //检查存储目录是否存在规则文件
    public static boolean isRuleFileExists() {
        final Context application = ScanApplication.getInstance();
        // Looks for codeRule.dat directly in the app's internal files directory.
        String path = application.getFilesDir() + File.separator + "codeRule.dat";
        File file = new File(path);
        return file.exists();
    }

    public static boolean setAuthNetPermission(boolean auth) {
        final Context context = ScanApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("has_auth_net_permission", auth);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static boolean hasAuthNetPermission() {
        final Context context = ScanApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false until setAuthNetPermission has stored a value.
        return preferences.getBoolean("has_auth_net_permission", false);
    }

    public static boolean setLastRuleUpdateTime(long time) {
        final Context context = ScanApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("last_update_rule_time", time);
        return editor.commit();
    }

    public static long getLastRuleUpdateTime() {
        final Context context = ScanApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0 when no update time was ever stored.
        return preferences.getLong("last_update_rule_time", 0);
    }

    /**
     * 设置自动拍摄的开关
     */
    public static boolean setAutoTakePhoto(boolean auto) {
        final Context context = ScanApplication.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("auto_take_photo", auto);
        return editor.commit();
    }

    /**
     * 获取自动拍摄的开关
     * @return 是否属于自动拍摄。
     */
    public static boolean isAutoTakePhoto() {
        final Context context = ScanApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike the other flags, this one defaults to true, so auto capture is on until it is
        // turned off.
        return preferences.getBoolean("auto_take_photo", true);
    }


    /**
     * The address a request of this mode goes to: the url itself, or, when the setting
     * scanner.server (a base URL) is set, the url with that base's scheme, host and port.
     */
    public static String serverUrl(String url) {
        // The system property is read on every call. An empty property or an empty url returns url
        // unchanged.
        String server = System.getProperty("scanner.server");
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url)) {
            return url;
        }
        Uri base = Uri.parse(server);
        return Uri.parse(url).buildUpon().scheme(base.getScheme())
                .encodedAuthority(base.getEncodedAuthority()).build().toString();
    }

    /**
     * Mutable static shared by the whole process, starting at 1.
     */
    public static int scanMode = 1;

}
