package com.evrovan.cameratest.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * @param str text
     * @return true if the text contains a Chinese character
     */
    public static boolean isContainChinese(String str) {
        // Counts only U+4E00 to U+9FA5, so one ideograph in that range is enough. Chinese
        // punctuation and extension ideographs are not counted.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * @param str string
     * @return all character is English
     */
    public static boolean isOnlyEnglish(String str) {
        if (TextUtils.isEmpty(str)) return false;
        // ASCII letters only. Spaces, digits and accented letters give false, and so does empty
        // input.
        return str.matches("[a-zA-Z]+");
    }

    /**
     * @param str string
     * @return is digit
     */
    public static boolean isDigit(String str) {
        if (TextUtils.isEmpty(str)) return false;
        return str.matches("[0-9]+");
    }

    /**
     * @param str string
     * @return contains a line break
     */
    public static boolean isContainSpace(String str) {
        // Only a newline counts. Plain spaces and tabs return false.
        if (TextUtils.isEmpty(str)) return false;
        return str.contains("\n");
    }

    public static boolean isOnlyEnglish(char ch) {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }

    /**
     * given url,find if it's a picture link
     * @param str url
     * @return true: picture link  false: unknown url
     */
    public static boolean isPicUrl(String str) {
        // Only all-lowercase or all-uppercase suffixes match, so ".Jpg" or a query string after
        // the extension gives false.
        return !TextUtils.isEmpty(str) &&  (str.endsWith(".png")
                ||str.endsWith(".jpg")
                ||str.endsWith(".jpeg")
                ||str.endsWith(".PNG")
                ||str.endsWith(".JPG")
                ||str.endsWith(".JPEG"));
    }

    /**
     * Formats a byte count as Byte/KB/MB/GB/TB.
     * @param count size in bytes
     * @return formatted size
     */
    public static String getFormatSize(double count) {
        // Uses 1024 steps. Below 1024 the raw double is printed, for example "512.0Byte". 1536
        // gives "1.50KB".
        double kiloByte = count / 1024;
        if (kiloByte < 1) {
            return count + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * Above 10000, only the thousands digit is kept after the point, so 25900 gives "2.5万阅读"
     * and 20500 gives "2万阅读". Exactly 10000 gives "10000阅读".
     */
    public static String getReadingNum(long num){

        StringBuilder sbReadingNum = new StringBuilder();
        if(num > 10000){
            sbReadingNum.append((int)num/10000);
            int integrate = (int)(num%10000/1000);
            if(0 != integrate){
                sbReadingNum.append(".");
                sbReadingNum.append(integrate);
            }
            sbReadingNum.append("万阅读");
        }else{
            sbReadingNum.append(num);
            sbReadingNum.append("阅读");
        }
        return sbReadingNum.toString();
    }


}
