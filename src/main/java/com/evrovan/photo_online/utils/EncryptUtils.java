/*
 * String hashing and encoding helpers that render SHA-256 and MD5 digests as lowercase hex and
 * URL-encode text as UTF-8.
 */
package com.evrovan.photo_online.utils;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {
    /**
     * Hashes the string's bytes in the platform default charset and returns 64 hex characters, or
     * null if SHA-256 is unavailable.
     */
    public static String shaEncrypt(String strPwd) {
        byte[] arrB = strPwd.getBytes();
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(arrB);
            return bytes2Hex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String bytes2Hex(byte[] bts) {
        String strDigest = "";

        for (int i = 0; i < bts.length; ++i) {
            // Masking with 255 turns the signed byte into 0..255, so byte -1 becomes "ff".
            // One-digit values such as 10 ("a") get a leading 0, so every byte yields two
            // characters.
            String hex = Integer.toHexString(bts[i] & 255);
            if (hex.length() == 1) {
                strDigest = strDigest + "0";
            }

            strDigest = strDigest + hex;
        }

        return strDigest;
    }

    public static String getMD5(String info) {
        // Null or empty input returns an empty string instead of a digest; otherwise the result is
        // 32 hex characters.
        if (TextUtils.isEmpty(info)) {
            return "";
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(info.getBytes());
                byte[] encryption = md.digest();
                String strDigest = "";

                for (byte anEncryption : encryption) {
                    String hex = Integer.toHexString(anEncryption & 255);
                    if (hex.length() == 1) {
                        strDigest = strDigest + "0";
                    }

                    strDigest = strDigest + hex;
                }

                return strDigest;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Joins the signed decimal values of the bytes with no separator, so {1, -2} gives "1-2".
     */
    private static String getString(byte[] arrB) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arrB.length; ++i) {
            sb.append(arrB[i]);
        }

        return sb.toString();
    }

    /**
     * Returns text unchanged if encoding throws.
     */
    public static String encodeText(String text) {
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (Exception e) {
            return text;
        }
    }
}
