/*
 * Caches the server's recognition config in one instance. getInstance loads it from
 * SharedPreferences once a context exists, the record calls change only memory, and commit writes
 * the time, both thresholds and the type map back with apply(). Until a load happens, the defaults
 * 0.8 and 0.5 and an empty type map are used.
 */
package com.vivo.aisdk.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.aisdk.env.ContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The recognition config from the server (299): when it was loaded, the type of each class id,
 * and the primary and secondary confidence thresholds (the primary one decides isDocument).
 * Recorded values are kept in memory and stored by commit().
 */
public final class ClassStats {
    private static final String PREFS = "aisdk_class_stats";
    private static final ClassStats INSTANCE = new ClassStats();

    private long configTime;
    private Map<Integer, Integer> typeMap = new HashMap<>();
    private float primary = 0.8f;
    private float secondary = 0.5f;
    /**
     * This flag is set only after prefs are found, so a call made before any context exists
     * retries the load later.
     */
    private boolean loaded;

    private ClassStats() {
    }

    public static ClassStats getInstance() {
        INSTANCE.load();
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = ContextHolder.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private synchronized void load() {
        SharedPreferences prefs = prefs();
        if (loaded || prefs == null) {
            return;
        }
        loaded = true;
        configTime = prefs.getLong("time", 0L);
        // Stored values win; the current in-memory values act as fallbacks.
        primary = prefs.getFloat("primary", primary);
        secondary = prefs.getFloat("secondary", secondary);
        try {
            // The type map is stored as a JSON object mapping id to type; for example, {"12":3}
            // loads as 12 -> 3.
            JSONObject types = new JSONObject(prefs.getString("types", "{}"));
            for (Iterator<String> it = types.keys(); it.hasNext(); ) {
                String id = it.next();
                typeMap.put(Integer.valueOf(id), types.getInt(id));
            }
        } catch (JSONException | NumberFormatException e) {
            // One bad key or value drops the whole map, not just that entry.
            typeMap.clear();
        }
    }

    public synchronized long getConfigTime() {
        return configTime;
    }

    public synchronized float getDocumentThreshold() {
        return primary;
    }

    public synchronized Map<Integer, Integer> getTypeMap() {
        // Returns a copy, so callers cannot change the cached map.
        return new HashMap<>(typeMap);
    }

    public synchronized void recordTime(long time) {
        configTime = time;
    }

    public synchronized void recordCategories(Map<Integer, Integer> types) {
        // Copied so that later changes to the caller's map do not leak in.
        typeMap = new HashMap<>(types);
    }

    public synchronized void recordPrimary(float value) {
        primary = value;
    }

    public synchronized void recordSecondary(float value) {
        secondary = value;
    }

    public synchronized void commit() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // JSONObject writes the Integer keys as strings, the form that load parses back with
            // Integer.valueOf.
            prefs.edit().putLong("time", configTime).putFloat("primary", primary).putFloat("secondary", secondary)
                    .putString("types", new JSONObject((Map) typeMap).toString()).apply();
        }
    }
}
