package com.vivo.aisdk.support;

import java.util.Map;

public final class ParamUtils2 {
    private ParamUtils2() {
    }

    /** The value of key in params; null when params is null or has no such key. */
    public static String getParam(Map<String, String> params, String key) {
        return params == null ? null : params.get(key);
    }
}
