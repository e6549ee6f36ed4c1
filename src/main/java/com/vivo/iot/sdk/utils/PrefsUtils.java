/*
 * Wraps Android SharedPreferences with typed get, put and remove helpers keyed by preference-file
 * name, defaulting to the main file. The main file's handle is cached in a static field on first
 * use, while other files are fetched from the Context on each call. Every write goes through
 * apply(), so the value is visible to reads at once and is written to disk in the background. All
 * access uses a Context copied from Constants.CONTEXT when this class is first loaded.
 */
package com.vivo.iot.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PrefsUtils {
    public static final String TAG = "PrefsUtils";
    /**
     * Copied once at class initialisation, so Constants.CONTEXT must already be set by then; a
     * later change to it is not seen here.
     */
    public static final Context CONTEXT = Constants.CONTEXT;
    /**
     * Cached handle for Prefs.Main only, created on the first access to that file.
     */
    private static SharedPreferences sPrefs;

    public static class Prefs {
        public static final String Main = "iot_scan_sdk";

        public static final String KEY_LAST_CATEGORY_UPDATE_TIME = "lastCategoryUpdateTime";
    }

    private static SharedPreferences getSharedPreferences(String prefName) {
        if(Prefs.Main.equals(prefName)) {
            if(null == sPrefs) {
                // Mode 0 is Context.MODE_PRIVATE.
                sPrefs = CONTEXT.getSharedPreferences(prefName, 0);
            }

            return sPrefs;
        }
        // Any other file name is fetched anew on each call, without caching.
        return CONTEXT.getSharedPreferences(prefName, 0);
    }

    public static void putInt(final String key, final int value) {
        // Each overload that takes no file name targets Prefs.Main.
        putInt(key, value, Prefs.Main);
    }

    public static void putInt(final String key, final int value, String prefName) {
        SharedPreferences.Editor editor = getSharedPreferences(prefName).edit();
        // apply() returns before the disk write, and a read right after it already sees the new
        // value.
        editor.putInt(key, value).apply();
    }

    public static int getInt(final String key, final int defaultValue) {
        return getInt(key, defaultValue, Prefs.Main);
    }

    public static int getInt(final String key, final int defaultValue, String prefName) {
        return getSharedPreferences(prefName).getInt(key, defaultValue);
    }

    public static void putLong(final String key, final long value) {
        putLong(key, value, Prefs.Main);
    }

    public static void putLong(final String key, final long value, String prefName) {
        SharedPreferences.Editor editor = getSharedPreferences(prefName).edit();
        editor.putLong(key, value).apply();
    }

    public static long getLong(final String key, final long defaultValue) {
        return getLong(key, defaultValue, Prefs.Main);
    }

    public static long getLong(final String key, final long defaultValue, String prefName) {
        return getSharedPreferences(prefName).getLong(key, defaultValue);
    }

    public static void putBoolean(final String key, final boolean value) {
        putBoolean(key, value, Prefs.Main);
    }

    public static void putBoolean(final String key, final boolean value, String prefName) {
        SharedPreferences.Editor editor = getSharedPreferences(prefName).edit();
        editor.putBoolean(key, value).apply();
    }

    public static boolean getBoolean(final String key, final boolean defaultValue) {
        return getBoolean(key, defaultValue, Prefs.Main);
    }

    public static boolean getBoolean(final String key, final boolean defaultValue, String prefName) {
        return getSharedPreferences(prefName).getBoolean(key, defaultValue);
    }

    public static void putString(final String key, final String value) {
        putString(key, value, Prefs.Main);
    }

    public static void putString(final String key, final String value, String prefName) {
        SharedPreferences.Editor editor = getSharedPreferences(prefName).edit();
        editor.putString(key, value).apply();
    }

    public static String getString(final String key, final String defaultValue) {
        return getString(key, defaultValue, Prefs.Main);
    }

    public static String getString(final String key, final String defaultValue, String prefName) {
        return getSharedPreferences(prefName).getString(key, defaultValue);
    }

    public static void removePrefs(final String key) {
        removePrefs(key, Prefs.Main);
    }

    public static void removePrefs(final String key, String prefName) {
        SharedPreferences.Editor editor = getSharedPreferences(prefName).edit();
        editor.remove(key).apply();
    }

    public static Map<String, ?> getAll(String prefName) {
        // Goes to the Context directly instead of the cached handle, but for Prefs.Main it reads
        // the same file.
        return CONTEXT.getSharedPreferences(prefName, 0).getAll();
    }

    public static long getLastCategoryUpdateTime() {
        // Returns 0 when no update time has been stored.
        return getLong(Prefs.KEY_LAST_CATEGORY_UPDATE_TIME, 0, Prefs.Main);
    }

    public static void setLastCategoryUpdateTime(long value) {
        putLong(Prefs.KEY_LAST_CATEGORY_UPDATE_TIME, value, Prefs.Main);
    }
}
