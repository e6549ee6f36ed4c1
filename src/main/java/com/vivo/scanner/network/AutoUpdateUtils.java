/*
 * Decides whether an upgrade notification should be shown and records each notification in the
 * default SharedPreferences under "version_info" as "versionCode@count@timeMillis". checkUpdate
 * checks for the INTERNET permission and a network connection, then hands off to
 * VersionUpgradeManager.upgradeAuto. That query's listener calls needShowNotify first and, only
 * when it returns true, calls saveUpdateInfo after the notify call. The stored record is therefore
 * read before it is rewritten, which keeps the count and timestamp in step. getVersionName and
 * getVersionLabel read the installed package's version name.
 */
package com.vivo.scanner.network;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.NetworkUtils2;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public class AutoUpdateUtils {
    /**
     * Created on the first getInstance call and held in this static field from then on.
     */
    private static AutoUpdateUtils instance;
    private final String tag = "ExampleScan:AutoUpdateUtils";
    /**
     * The stored value has three '@'-separated parts: version code, how many times that code was
     * notified, and the last notification time in milliseconds.
     */
    private final String versionInfoKey = "version_info";

    public static AutoUpdateUtils getInstance() {
        if (instance == null) {
            instance = new AutoUpdateUtils();
        }
        return instance;
    }

    /**
     * Private so that callers go through getInstance.
     */
    private AutoUpdateUtils() {

    }

    //需要检测更新时调用
    public void checkUpdate(Activity activity, UpdateCallback callback) {
        Logger.debug(tag, "check update start!");
        // If INTERNET is not granted, it requests it with request code 0 and returns without
        // querying, so the callback is not invoked on this call.
        if (ContextCompat.checkSelfPermission(ScanApplication.getInstance(), Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED) {
            Logger.debug(tag, "checkUpdate: ");
            // With no network, only a log line is written and the callback is never invoked.
            if (NetworkUtils2.isNetworkAvailable()) {
                Logger.debug(tag, "checkUpdate: start");
                // The application context is passed instead of the Activity, and versionName is
                // null; the callback is answered from VersionUpgradeManager's query listener.
                VersionUpgradeManager.getInstance().upgradeAuto(activity.getApplicationContext(), null, callback);
            } else {
                Logger.debug(tag, "checkUpdate: net failed");
            }
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.INTERNET}, 0);
        }
    }

    /**
     * 返回值  true 代表需要弹出提示框，false 代表不需要
     * 1. 首次检测，或检测到的版本号与上次检测到的不同
     * 2. 同一版本通知不到3次，且3天内未弹出提示框
     */
    public boolean needShowNotify(AppUpdateInfo info, String versionName) {
        // Collects a trace of the decision, which is logged once just before returning.
        String str = "zj@needShowNotify:";
        boolean needNotify = false;
        if (info == null) {
            str += "info == null@";
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScanApplication.getInstance().getApplicationContext());
            String value = prefs.getString(versionInfoKey, "");
            str += value + "@";
            // A missing or malformed record splits into a length other than 3 and is treated as a
            // first check.
            String[] values = value.split("@");
            if (values.length == 3) {
                // Integer.valueOf and Long.valueOf throw NumberFormatException on non-numeric
                // parts, and nothing here catches it.
                int lastCheckVersion = Integer.valueOf(values[0]);
                int lastCheckCount = Integer.valueOf(values[1]);
                long lastNotificationTime = Long.valueOf(values[2]);
                str += "lastCheckVersion " + lastCheckVersion + " lastCheckVersionCount " + lastCheckCount +
                        " lastNotificationTime " + lastNotificationTime + "@";
                if (info.vercode == lastCheckVersion) {
                    str += " new version";
                    Logger.error(tag, "needShowNotify 仍然是上次版本更新");
                    // saveUpdateInfo writes count 1 on the first notification and adds 1 on each
                    // repeat, so this allows at most three notifications per version code: counts
                    // 1 and 2 pass, count 3 does not.
                    if (lastCheckCount < 3) {
                        str += " lastCheckVersionCount <3";
                        Logger.error(tag, "needShowNotify 当前新版本通知不到3次");
                        // 3*24*60*60*1000 = 259,200,000 ms, which fits in an int. If the last
                        // notice was 2 days ago, 172,800,000 is not greater, so no notice is
                        // shown.
                        if ((System.currentTimeMillis() - lastNotificationTime) > 3 * 24 * 60 * 60 * 1000) {
                            str += " no notify >3 days";
                            Logger.error(tag, "needShowNotify 3天内未通知用户");
                            needNotify = true;
                        }
                    }
                } else {
                    // Any different version code, higher or lower, counts as new and is notified
                    // right away.
                    Logger.error(tag, "needShowNotify 比上次版本还新");
                    str += "more new version";
                    needNotify = true;
                }
            } else {
                str += "first time check upgrade";
                needNotify = true;
            }
        }
        Logger.debug(tag, str);
        return needNotify;
    }

    /**
     * Rewrites the record after a notification. A higher code resets the count to 1, the same code
     * adds 1, and a lower code or a malformed record also resets to 1. The time is always set to
     * now.
     */
    public void saveUpdateInfo(AppUpdateInfo info) {
        String str = "zj@updateInfo:";
        if (info == null) {
            str += "info == null@";
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScanApplication.getInstance().getApplicationContext());
            if (prefs != null) {
                // A NumberFormatException from parsing the old record lands in the catch, and
                // nothing is written.
                try {
                    String value = prefs.getString(versionInfoKey, "");
                    String[] values = value.split("@");
                    SharedPreferences.Editor edit = prefs.edit();
                    String someVersionInfo;
                    if (values.length == 3) {
                        str += "len == 3@";
                        if (info.vercode > Integer.valueOf(values[0])) {
                            str += "more new version@";
                            Logger.error(tag, "updateInfo 更新的版本，重置");
                            someVersionInfo = info.vercode + "@1@" + System.currentTimeMillis();
                        } else if (info.vercode == Integer.valueOf(values[0])) {
                            str += "new version@";
                            Logger.error(tag, "updateInfo 与上次更新检测一样的新版本，更新次数和通知时间");
                            // Example: stored "120@2@t" and info.vercode 120 gives "120@3@now".
                            someVersionInfo = info.vercode + "@" + (Integer.valueOf(values[1]) + 1) + "@" + System.currentTimeMillis();
                        } else {
                            someVersionInfo = info.vercode + "@1@" + System.currentTimeMillis();
                            str += "update find version code error code = " + info.vercode + "@";
                        }
                    } else {
                        someVersionInfo = info.vercode + "@1@" + System.currentTimeMillis();
                        str += "len != 3 error or first time!@";
                        Logger.error(tag, "updateInfo 异常情况或者第一次，重置");
                    }
                    edit.putString(versionInfoKey, someVersionInfo);
                    // apply commits in memory at once and writes to disk in the background.
                    edit.apply();
                    str += someVersionInfo + "@";
                } catch (Exception e) {
                    str += "update info exception";
                }
            } else {
                str += "prefs == null@";
            }
        }
        Logger.error(tag, str);
    }

    /**
     * Example: version name "1.2.0" gives "V1.2.0"; if the lookup fails the result is just "V".
     */
    public CharSequence getVersionLabel(Context context) {
        String ver = "V" + getVersionName();
        return ver;
    }

    public String getVersionName() {
        PackageInfo pi = null;
        String versionName = "";

        try {
            PackageManager pm = ScanApplication.getInstance().getPackageManager();
            // Looks up this app's own package; a NameNotFoundException or any other failure is
            // printed and leaves versionName as the empty string.
            pi = pm.getPackageInfo(ScanApplication.getInstance().getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
