package com.vivo.aisdk.support;

public final class StringUtils {
    private StringUtils() {
    }

    /** The trimmed text as an int, or def when it is not one. */
    public static int parse2Int(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
