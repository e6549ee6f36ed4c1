/*
 * Stand-in for the vendor security SDK's SecurityCryptor, whose methods live in a native library
 * that cannot be had: plain Java in their place. The "wave" signature is a SHA-256 digest of the
 * joined values (hex); freeing resources has nothing to free.
 */
package com.vivo.security.jni;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityCryptor {
    public static boolean initClass = false;
    /** No native library to load: the Java methods below are always there. */
    public static boolean isLoadSoOK = true;

    public static String nativeWaveStringNet(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean nativeFreeResource() {
        return true;
    }
}
