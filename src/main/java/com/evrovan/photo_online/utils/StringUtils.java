/*
 * Reports whether the value contains any character from U+4E00 to U+9FA5; one match is enough.
 */
package com.evrovan.photo_online.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static boolean isContainChinese(String value) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(value);
        if (m.find()) {
            return true;
        }
        return false;
    }
}
