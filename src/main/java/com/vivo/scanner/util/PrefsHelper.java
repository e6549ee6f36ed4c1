package com.vivo.scanner.util;

import android.content.Context;

import java.util.Map;

/**
 * The crop screen's name for PreferenceHelper: the same named stores, so the languages the camera
 * screen saves under "user_info" are the ones read here.
 */
public class PrefsHelper extends PreferenceHelper {

    public PrefsHelper(Context context) {
        super(context);
    }

    public Map<String, Object> getMap(String name) {
        return load(name);
    }
}
