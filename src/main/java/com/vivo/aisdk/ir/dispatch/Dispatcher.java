/*
 * Holds a single Dispatcher whose category configuration comes from a built-in JSON text, but only
 * when no dispatcher mode is stored in preferences. The instance is created lazily through
 * DispatcherHolder, so the preference check runs once, on the first getInstance call, and is not
 * repeated afterwards. In every other case, including a JSON parse failure, config stays null and
 * getConfig returns null.
 */
package com.vivo.aisdk.ir.dispatch;

import com.vivo.aisdk.ir.product.ClassifierPair;
import com.vivo.aisdk.support.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Dispatcher {
    private ClassifierPair config;

    /**
     * Returns the instance held by DispatcherHolder, so the constructor runs only once, when the
     * holder class is first initialised.
     */
    public static Dispatcher getInstance() {
        return DispatcherHolder.instance;
    }

    Dispatcher() {
        // Without a stored dispatcher mode, fall back to the built-in category configuration
        if (PreferenceUtils.getString("aisdk_v3_dispatcher_mode", null) == null) {
            try {
                // The text has two top-level objects, "rough" and "specific", each mapping list
                // names to string arrays. The keys general, similar, food and product are the same
                // ones CategoryMatcher reads, but "specific" holds only similar and product.
                JSONObject object = new JSONObject("{\"rough\":{\"general\":[\"\u6807\u5fd7\",\"\u74f6\u5b50\",\"\u888b\u88c5\u5546\u54c1\",\"\u52a8\u7269\",\"\u7f50\u5b50\",\"\u76d2\u5b50\",\"\u5316\u5986\u54c1\",\"\u5efa\u7b51\",\"\u4ea4\u901a\u5de5\u5177\",\"\u6606\u866b\",\"\u732b\",\"\u9e1f\",\"\u722c\u884c\u52a8\u7269\",\"\u72ac\",\"\u4eba\",\"\u6c34\u751f\u52a8\u7269\",\"\u56fe\u6587\u5b57\u753b\",\"\u7bb1\u5305\",\"\u9c7c\",\"\u690d\u7269\"],\"similar\":[\"\u98de\u673a\",\"\u8239\",\"\u975e\u673a\u52a8\u8f66\",\"\u6807\u5fd7\",\"\u74f6\u5b50\",\"\u888b\u88c5\u5546\u54c1\",\"\u52a8\u7269\",\"\u7f50\u5b50\",\"\u76d2\u5b50\",\"\u5316\u5986\u54c1\",\"\u5efa\u7b51\",\"\u4ea4\u901a\u5de5\u5177\",\"\u6606\u866b\",\"\u732b\",\"\u9e1f\",\"\u722c\u884c\u52a8\u7269\",\"\u72ac\",\"\u4eba\",\"\u6c34\u751f\u52a8\u7269\",\"\u56fe\u6587\u5b57\u753b\",\"\u7bb1\u5305\",\"\u9c7c\",\"\u690d\u7269\"],\"food\":[\"\u575a\u679c\",\"\u98df\u54c1\",\"\u98df\u7269\",\"\u852c\u83dc\",\"\u6c34\u679c\"],\"product\":[\"\u529e\u516c\u7528\u54c1\",\"\u6807\u5fd7\",\"\u8868\",\"\u9910\u5177\",\"\u8239\",\"\u5e8a\u4e0a\u7528\u54c1\",\"\u888b\u88c5\u5546\u54c1\",\"\u706f\",\"\u7535\u5b50\u4ea7\u54c1\",\"\u98de\u673a\",\"\u975e\u673a\u52a8\u8f66\",\"\u670d\u88c5\",\"\u7f50\u5b50\",\"\u76d2\u5b50\",\"\u5316\u5986\u54c1\",\"\u5bb6\u7535\",\"\u5bb6\u5177\",\"\u952e\u76d8\",\"\u6d01\u5177\",\"\u62c9\u6746\u7bb1\",\"\u4e50\u5668\",\"\u74f6\u5b50\",\"\u751f\u6d3b\u6742\u7269\",\"\u9996\u9970\u914d\u9970\",\"\u9f20\u6807\",\"\u73a9\u5177\",\"\u4e0b\u88c5\",\"\u7bb1\u5305\",\"\u978b\u889c\",\"\u5a74\u513f\u8f66\",\"\u8fd0\u52a8\",\"\u575a\u679c\",\"\u98df\u54c1\",\"\u98df\u7269\",\"\u852c\u83dc\",\"\u6c34\u679c\"]},\"specific\":{\"similar\":[\"\u9999\u70df\"],\"product\":[\"\u56fe\u6587\u5b57\u753b\",\"\u4e66\u753b\u4f5c\u54c1\",\"\u6f2b\u753b\",\"\u4e66\u753b\"]}}");
                config = new ClassifierPair(object);
            } catch (JSONException e) {
                // The exception is only printed, so a parse failure leaves config null rather than
                // failing construction.
                e.printStackTrace();
            }
        }
    }

    /**
     * Callers must handle null here: it is returned when a dispatcher mode is stored or when the
     * built-in JSON failed to parse.
     */
    public final ClassifierPair getConfig() {
        return config;
    }
}
