package com.vivo.iot.sdk.utils;

import org.apache.commons.codec.binary.Hex;

public class TypeConvertUtils {
    /**
     * Two lower-case hex digits per byte, e.g. {0x12, (byte) 0xAB} gives "12ab"; "" for null or
     * empty input.
     */
    public static String bytesToHexString(byte[] bytes) {
        return bytes == null ? "" : new String(Hex.encodeHex(bytes));
    }
}
