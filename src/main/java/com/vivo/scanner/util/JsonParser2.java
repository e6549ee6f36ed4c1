package com.vivo.scanner.util;

import com.google.gson.Gson;

/**
 * JSON text to an object of the given class, through Gson (fields matched by name).
 */
public class JsonParser2 {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
