package com.vivo.scanner.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A named map of settings kept in the app's SharedPreferences store of that name (e.g.
 * "user_info"). Integers stay Integers; other values are kept as strings.
 */
public class PreferenceHelper {

    private final Context context;

    public PreferenceHelper(Context context) {
        this.context = context;
    }

    /** Every entry of the store, in a map the caller may change (changes are not saved). */
    public Map<String, Object> load(String name) {
        return new HashMap<>(store(name).getAll());
    }

    /** Adds or replaces the given entries; other entries of the store stay. */
    public void save(String name, Map<String, Object> values) {
        SharedPreferences.Editor editor = store(name).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else {
                editor.putString(entry.getKey(), value == null ? null : value.toString());
            }
        }
        editor.apply();
    }

    private SharedPreferences store(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
