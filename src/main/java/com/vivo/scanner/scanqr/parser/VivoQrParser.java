package com.vivo.scanner.scanqr.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 二维码解析:
 * 1. 带有前缀('vivo#AB')
 * 前缀pattern : "^vivo#(.+?)#\w{2}"
 * 2. 网址
 * http:xxxscanner.examplexxxwebconnectid=xxxx
 * Pattern : "(http)(.*)scanner.example(.*)webconnectid=(.*)"
 */

public class VivoQrParser {
    public static final Pattern PREFIX_PATTERN = Pattern.compile("^vivo#(.+?)#\\w{2}");
    public static final Pattern URL_PATTERN = Pattern.compile("(http)(.*)scanner.example(.*)webconnectid=(.*)");
    private String url = "";
    private int type = -1;
    /**
     * Filled in entry order; it is cleared only when an entry fails to parse.
     */
    private List<QrData> items = new ArrayList<>();

    public boolean parse(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        int index = content.indexOf("#");
        // With no '#' (index -1) the whole text is parsed; a '#' at position 0 or 1 is dropped
        // along with whatever comes before it.
        if (index <= 1) {
            url = "";
        } else {
            url = content.substring(0, index);
            if (!url.startsWith("http://")) {
                url = "";
                index = -1;
            }
        }

        content = content.substring(index + 1);
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        type = typeFromChar(content.charAt(0));
        if (type == -1) {
            return false;
        }

        content = content.substring(1);
        while (!TextUtils.isEmpty(content)) {
            QrData data = new QrData();
            // Each entry returns the index past its value, which becomes the start of the next
            // entry.
            index = data.parse(content);
            if (index == -1) {
                url = "";
                type = -1;
                items.clear();
                return false;
            }
            items.add(data);
            content = content.substring(index);
        }

        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("url:");
        builder.append(url);
        builder.append(" type:");
        builder.append(type + " ");
        for (QrData data : items) {
            builder.append(data);
        }
        return builder.toString();
    }

    private int typeFromChar(char ch) {
        if (ch == 'a') {
            return 2;
        } else if (ch == 'b') {
            return 3;
        } else if (ch == 'c') {
            return 0;
        } else if (ch == 'd') {
            return 1;
        } else if (ch == 'e') {
            return 4;
        } else {
            return -1;
        }
    }
}
