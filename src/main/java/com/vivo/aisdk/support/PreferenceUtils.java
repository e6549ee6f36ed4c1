/*
 * Reads string settings from the SDK's private "aisdk" preferences, and returns the caller's
 * default until a context is available.
 */
package com.vivo.aisdk.support;

import android.content.Context;

import com.vivo.aisdk.env.ContextHolder;

/** The SDK's own settings ("aisdk" shared preferences). */
public final class PreferenceUtils {
    private static final String NAME = "aisdk";

    private PreferenceUtils() {
    }

    public static String getString(String key, String def) {
        Context context = ContextHolder.getContext();
        // When the context is null the default comes back unread.
        return context == null ? def : context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, def);
    }
}
