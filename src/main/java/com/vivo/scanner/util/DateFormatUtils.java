/*
 * Holds shared date/time pattern strings and a strict check that a string parses under a given
 * pattern in the default locale.
 */
package com.vivo.scanner.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 封装提供一些时间格式化的工具
 */

public class DateFormatUtils {
    //标准yyyy-MM-dd HH:mm
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm";
    //标准yyyy-MM-dd
    public static String dateFormat = "yyyy-MM-dd";
    //标准HH:mm
    public static String timeFormat = "HH:mm";

    /**
     * Non-lenient, so out-of-range fields fail; parse may accept a valid leading portion and
     * ignore trailing text.
     */
    public static boolean isDateValid(String inDate, String formatMode) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatMode, Locale.getDefault());
        try {
            sdf.setLenient(false);
            sdf.parse(inDate);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
