/*
 * Decodes one entry of a VivoQrParser payload and returns where the next entry starts, so the
 * parser can walk entries back to back.
 */
package com.vivo.scanner.scanqr.parser;

import android.text.TextUtils;

/**
 * One entry of a scanned payload: a length char, a type char, a sub-type char, then the value.
 */

public class QrData {
    private int type = -1;
    private String value = "";
    private int subType = -1;

    /**
     * Returns the index just past this entry's value, or -1 when the text has fewer than four
     * chars, the length char is not a letter, or the value runs past the end. Example: "Cab12xyz"
     * gives length 2, type 0, sub-type 1, value "12", and returns 5, leaving "xyz".
     */
    public int parse(String content) {
        if (TextUtils.isEmpty(content) || content.length() <= 3) {
            return -1;
        }
        char ch = content.charAt(0);
        int valueSize = -1;
        // Upper-case letters encode lengths 0 to 25 and lower-case letters 26 to 51.
        if (ch >= 'A' && ch <= 'Z') {
            valueSize = ch - 'A';
        } else if (ch >= 'a' && ch <= 'z') {
            valueSize = ch - 'a' + 26;
        }
        if (valueSize == -1) {
            return  -1;
        }

        // Unknown type or sub-type chars become -1 but do not fail the entry.
        type = parseType(content.charAt(1));
        subType = parseSubType(content.charAt(2));

        valueSize += 3;
        try {
            value = content.substring(3, valueSize);
        } catch (Exception e) {
            value = "";
            type = -1;
            subType = -1;
            valueSize = -1;
        }
        return valueSize;
    }

    @Override
    public String toString() {
        return "QrData[type:" + type + " " +
                "value:" + value + "]";
    }

    private int parseSubType(char ch) {
        switch (ch) {
            case 'a':
                return 0;
            case 'b':
                return 1;
        }

        return -1;
    }

    private int parseType(char ch) {
        if (ch == 'a') {
            return 0;
        } else if (ch == 'b') {
            return 1;
        } else if (ch == 'c') {
            return 2;
        } else if (ch == 'd') {
            return 3;
        }

        return -1;
    }
}
