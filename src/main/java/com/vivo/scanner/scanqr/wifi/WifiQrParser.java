/*
 * Turns a Wi-Fi QR string into a WifiNetworkInfo. parse drops the first five characters (the
 * "WIFI:" prefix) without checking them, so a shorter string throws. It then reads each field by
 * its key prefix up to an unescaped ';'. extractValues finds every occurrence of a prefix,
 * countPrecedingBackslashes decides whether a terminator is escaped, and unescape strips the
 * escape backslashes from the text found.
 */
package com.vivo.scanner.scanqr.wifi;

import java.util.ArrayList;
import java.util.List;

public class WifiQrParser {
    final static String[] EMPTY_ARRAY = new String[0];

    /**
     * Parses Wifi contents from the barcode.
     * @param data qr content
     * @return parsed network info
     */
    public static WifiNetworkInfo parse(final String data) {
        String body = data.substring("WIFI:".length());
        String ssid = extractValue("S:", body, ';', false);
        String password = extractValue("P:", body, ';', false);
        String type = extractValue("T:", body, ';', false);
        // A missing T: field is treated as an open network.
        if (type == null) {
            type = "nopass";
        }

        String hidden = extractValue("H:", body, ';', false);
        // Only "true", in any case, gives true; a missing or other value gives false.
        boolean boolHidden = Boolean.parseBoolean(hidden);
        String eapIdentity = extractValue("I:", body, ';', false);
        String identityPassword = extractValue("A:", body, ';', false);
        String eapMethod = extractValue("E:", body, ';', false);
        String eapPhase2Method = extractValue("H:", body, ';', false);

        return new WifiNetworkInfo(type, ssid, password, boolHidden, eapIdentity, identityPassword, eapMethod, eapPhase2Method);
    }

    /**
     * Collects every non-empty value that follows prefix and ends at an unescaped endChar, or
     * returns null if there is none. For example, with body "S:a\;b;P:x;" and prefix "S:", the ';'
     * at index 4 has one backslash before it and is skipped; the one at index 6 ends the value,
     * and "a\;b" unescapes to "a;b".
     */
    static String[] extractValues(String prefix, String query, char endChar,
            boolean trim) {
        int queryLength = query.length();
        List<String> matches = null;
        int start = 0;
        while (start < queryLength) {
            int prefixIndex = query.indexOf(prefix, start);
            if (prefixIndex < 0) {
                break;
            }
            int valueStart = prefixIndex + prefix.length();
            start = valueStart;
            boolean searching = true;
            while (searching) {
                start = query.indexOf(endChar, start);
                if (start < 0) {
                    // no terminator: the rest of the query is skipped
                    start = query.length();
                } else {
                    // An odd count means the terminator itself is escaped; with an even count such
                    // as "\\;", the backslashes escape each other and the ';' ends the value.
                    if (countPrecedingBackslashes(query, start) % 2 != 0) {
                        // escaped terminator, keep searching
                        start++;
                        continue;
                    }
                    if (matches == null) {
                        matches = new ArrayList<String>(3); // lame initial capacity
                    }
                    String element = unescape(query.substring(valueStart, start));
                    if (trim) {
                        element = element.trim();
                    }
                    // Empty values such as "P:;" are dropped, so a field with nothing in it reads
                    // as null.
                    if (!element.isEmpty()) {
                        matches.add(element);
                    }
                    start++;
                }
                // After a value is taken, the outer loop looks for the next prefix just past its
                // terminator.
                searching = false;
            }
        }
        if (matches == null || matches.isEmpty()) {
            return null;
        }
        return matches.toArray(EMPTY_ARRAY);
    }

    /**
     * Counts the run of backslashes directly before pos, stopping at the first other character or
     * at the start of the string.
     */
    private static int countPrecedingBackslashes(CharSequence s, int pos) {
        int count = 0;
        for (int i = pos-1; i >= 0; i--) {
            if (s.charAt(i) == '\\') {
                count++;
            } else {
                break;
            }
        }
        return count;
    }
    /**
     * Returns only the first value found for the prefix, or null.
     */
    public static String extractValue(String prefix, String query, char endChar,
            boolean trim) {
        String[] values = extractValues(prefix, query, endChar, trim);
        return values == null ? null : values[0];
    }
    /**
     * Drops each unpaired backslash and keeps the character after it, so "a\\b" becomes "a\b" and
     * a trailing lone backslash disappears. The builder's capacity is one less because at least
     * one backslash is removed.
     */
    protected static String unescape(String escaped) {
        int first = escaped.indexOf('\\');
        if (first < 0) {
            return escaped;
        }
        int max = escaped.length();
        StringBuilder unescaped = new StringBuilder(max - 1);
        unescaped.append(escaped.toCharArray(), 0, first);
        boolean nextIsEscaped = false;
        for (int i = first; i < max; i++) {
            char c = escaped.charAt(i);
            if (nextIsEscaped || c != '\\') {
                unescaped.append(c);
                nextIsEscaped = false;
            } else {
                nextIsEscaped = true;
            }
        }
        return unescaped.toString();
    }
}
