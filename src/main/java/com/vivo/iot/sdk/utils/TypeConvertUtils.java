package com.vivo.iot.sdk.utils;

public class TypeConvertUtils {
    /**
     * Two lower-case hex digits per byte, e.g. {0x12, (byte) 0xAB} gives "12ab"; "" for null or
     * empty input.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
