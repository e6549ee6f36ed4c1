/*
 * Static helpers used across the scanner app for device and package queries, network checks, URL
 * and response encryption, date reformatting and opening links in other apps. Most queries catch
 * their own exceptions and fall back to a neutral value (0, false, null, "" or the unchanged
 * input), so callers get no error signal. Two static fields carry state between calls. One is a
 * version code read once from the package manager and then cached. The other is a banner flag that
 * mirrors a shared-preferences value and, within one process, can only move from true to false.
 */
package com.vivo.scanner.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.vivo.identifier.IdentifierManager;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.util.ReflectHelper.SystemPropertyReader;
import com.vivo.security.JVQException;
import com.vivo.security.SecurityInit;
import com.vivo.security.VivoSecurityCipher;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    private static final String TAG = "Utils";

    /**
     * Holds -1 until the first successful lookup in getAppVersionCode; if the lookup throws, it
     * stays -1 and the next call queries the package manager again.
     */
    private static int cachedVersionCode = -1;

    /**
     * In-memory latch for shouldShowBanner: once a read of the preference yields false it stays
     * false, and setShowBanner does not reset it, so writing true later has no effect on
     * shouldShowBanner within the same process.
     */
    private static boolean showBanner = true;

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Null is ignored and IOException from close is discarded; unchecked exceptions still
     * propagate to the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports connected; a missing
     * ConnectivityManager or no active network gives false, and only the no-connection case is
     * logged.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }

        Logger.warning(TAG, "isNetworkAwalible network is not Available!!!!");
        return false;
    }

    /**
     * Euclidean distance between pointer indices 0 and 1, e.g. pointers at (0,0) and (3,4) give
     * sqrt(9+16) = 5. If reading index 1 throws IllegalArgumentException the method returns 0, so
     * callers should treat 0 as no usable distance.
     */
    public static float getPointerDistance(MotionEvent event) {
        float distance = 0f;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            distance = (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
            return 0f;
        }

        return distance;
    }

    /**
     * Compares looper identity; a thread without a looper gets null from myLooper and so returns
     * false.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * The version code stays 0 when the package is absent, so a missing package and an older one
     * both fail the check against 2000.
     */
    public static boolean isAiServiceSupported(Context context) {
        PackageManager pm = context.getPackageManager();
        int aiVersionCode = 0;

        try {
            PackageInfo appInfo = pm.getPackageInfo("com.vivo.aiservice", 0);
            aiVersionCode = appInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "AIService version code is: " + aiVersionCode);

        return aiVersionCode >= 2000;
    }

    /**
     * Reads an int from the target package's manifest metadata; any failure, including a missing
     * package or an absent metadata bundle, leaves 0, and support requires a value of at least 2.
     */
    public static boolean isLampSupported() {
        int supportLampResult = 0;
        try {
            PackageManager packageManager = ScanApplication.getInstance().getPackageManager();

            ApplicationInfo appInfo =
                    packageManager.getApplicationInfo("com.vivo.aiservice", PackageManager.GET_META_DATA);

            supportLampResult = appInfo.metaData.getInt("aiservice.ir.classifyver", 0);
        } catch (Exception e) {
            Logger.debug(TAG, "get metaData failed");
        }
        Logger.debug(TAG, "isSupportLamp:" + supportLampResult);
        return supportLampResult >= 2;
    }

    /**
     * A false return or a JVQException is only logged and nothing is returned, so later cipher
     * calls may fail and fall back as described on encryptUrl.
     */
    public static void initSecuritySdk() {
        Logger.debug(TAG, "initSecuritySDK");
        try {
            boolean isInit = SecurityInit.initialize(ScanApplication.getInstance());
            if (!isInit) {
                Logger.debug(TAG, "initSecuritySDK failed");
            }
        } catch (JVQException e) {
            Logger.warning(TAG, "initSecuritySDK, JVQException: message" + e);
        }
    }

    /**
     * Null or empty input is returned as is, and on any exception from the cipher the original
     * plaintext URL is returned, so the result is not guaranteed to be encrypted.
     */
    public static String encryptUrl(Context context, String url) {
        try {
            if (!isNullOrEmpty(url)) {
                String encryptUrl = new VivoSecurityCipher(context).aesEncryptUrl(url);
                return encryptUrl;
            }
        } catch (Exception e) {
            Logger.error(TAG, "EncryptUrl: Exception!" + e);
        }
        return url;
    }

    /**
     * Mirrors encryptUrl: empty input or a cipher failure returns the response unchanged, so
     * callers may receive the still-encrypted text.
     */
    public static String decryptResponse(Context context, String response) {
        try {
            if (!isNullOrEmpty(response)) {
                String decrypt = new VivoSecurityCipher(context).aesDecryptResponse(response);
                return decrypt;
            }
        } catch (Exception e) {
            Logger.error(TAG, "DecryptResponse: Exception!" + e);
        }
        return response;
    }

    /**
     * Reads the package version code once and serves it from cachedVersionCode afterwards; returns
     * -1 while the lookup keeps failing.
     */
    public static int getAppVersionCode(Context context) {
        if (cachedVersionCode == -1) {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            try {
                PackageInfo info = manager.getPackageInfo(packageName, 0);
                cachedVersionCode = info.versionCode;
            } catch (Exception e) {
                Logger.error(TAG, "Exception " + e);
            }
            Logger.debug(TAG, " versionCode  " + cachedVersionCode);
        }

        return cachedVersionCode;
    }

    /**
     * On Android Q and later the identifier comes from IdentifierManager with no permission check.
     * Earlier releases need READ_PHONE_STATE and a TelephonyManager, and return null when either
     * is missing.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return IdentifierManager.getVAID(context.getApplicationContext());
        }

        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if (tm == null) {
            return null;
        }

        return tm.getImei();
    }

    /**
     * Prefers the market-name property and falls back to the product model only when the first is
     * empty; returns "" when neither is set.
     */
    public static String getDeviceModel() {
        String deviceModel = SystemPropertyReader.INSTANCE.getSystemProperty("ro.vivo.market.name", "");
        if ("".equals(deviceModel)) {
            deviceModel = SystemPropertyReader.INSTANCE.getSystemProperty("ro.product.model", "");
        }

        return deviceModel;
    }

    public static String getProductVersion() {
        return SystemPropertyReader.INSTANCE.getSystemProperty("ro.vivo.product.version", "");
    }

    /**
     * The input must match "yyyy-MM-dd HH:mm:ss" strictly, as parseDate enforces; otherwise "" is
     * returned instead of throwing. Output uses the US locale, so month and day names do not
     * follow the device language.
     */
    public static String formatDate(String dateString, String format) {
        Date date = parseDate(dateString);
        if (date == null) {
            return "";
        }

        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);

        return formatter.format(date);
    }

    /**
     * Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
     * over; any exception thrown while parsing yields null.
     */
    private static Date parseDate(String s) {
        Logger.debug(TAG, s);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            sdf.setLenient(false);
            return sdf.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isHybridInstalled() {
        return isPackageInstalled("com.vivo.hybrid");
    }

    /**
     * Reads a boolean flag from the contacts package metadata; false when the package, its
     * metadata bundle or the key is missing.
     */
    public static boolean isContactsCardScanSupported(Context context) {
        boolean supportCardScan = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.android.contacts", PackageManager.GET_META_DATA);
            supportCardScan = info.metaData.getBoolean("support_card_scan", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supportCardScan;
    }

    /**
     * Support requires the metadata value to equal 1 exactly; any failure leaves 0 and returns
     * false.
     */
    public static boolean isWifiShareSupported(Context context) {
        int supportWifiShare = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo =
                packageManager.getApplicationInfo("com.android.wifisettings", PackageManager.GET_META_DATA);
            //com.vivo.wifisettings.QR_CODE 0：不支持扫码连接 1：支持扫码连接
            supportWifiShare = appInfo.metaData.getInt("com.vivo.wifisettings.QR_CODE", 0);
        } catch (Exception e) {
            Logger.debug(TAG, "get metaData failed");
        }
        Logger.debug(TAG, "isSupportWifiShare:" + supportWifiShare);
        return supportWifiShare == 1;
    }

    /**
     * Pins the intent to one browser package; when no activity resolves it the call does nothing,
     * which keeps startActivity from throwing ActivityNotFoundException.
     */
    public static void openInBrowser(String url, Activity activity) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setPackage("com.vivo.browser");
        intent.setData(Uri.parse(url));
        if (AppUtils.canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
        }
    }

    /**
     * Unlike openInBrowser, any app declaring the browser category may handle the intent; an empty
     * URL or no matching activity makes it a no-op.
     */
    public static void openInAppBrowser(String url, Activity activity) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_APP_BROWSER);
        intent.setData(Uri.parse(url));
        if (AppUtils.canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
        }
    }

    /**
     * 返回是否有Activity能够处理给定的intent。
     *
     * @param context 上下文
     * @param intent  要处理的intent
     * @return 有Activity能处理返回true，否则返回false
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Uses the application instance's package manager, so no caller context is needed;
     * NameNotFoundException means not installed and is printed, not rethrown.
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = ScanApplication.getInstance().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * 返回是否应该显示Banner
     */
    public static boolean shouldShowBanner(Context context) {
        // A null context or a latched false returns false without touching preferences; otherwise
        // the stored value (default true) is read and copied into the latch.
        if (showBanner && context != null) {
            showBanner = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("needShowBanner", true);
            return showBanner;
        }
        return false;
    }

    /**
     * apply writes asynchronously; the new value reaches shouldShowBanner only while its latch is
     * still true.
     */
    public static void setShowBanner(Context context, boolean isShow) {
        if (context != null) {
            context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                    .edit().putBoolean("needShowBanner", isShow)
                    .apply();
        }
    }

    public static boolean isBaiduSearchInstalled() {
        return isPackageInstalled("com.baidu.searchbox");
    }

    /**
     * Same flow as openInBrowser but pinned to the package that isBaiduSearchInstalled checks;
     * without a resolving activity it silently does nothing.
     */
    public static void openInBaiduSearch(String url, Activity activity) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setPackage("com.baidu.searchbox");
        intent.setData(Uri.parse(url));
        if (AppUtils.canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
        }
    }

}
