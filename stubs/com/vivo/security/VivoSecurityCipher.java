/*
 * Stand-in for the vendor security SDK's VivoSecurityCipher: AES (CBC, PKCS5 padding, a random IV
 * before the cipher text, URL-safe Base64) with the key of the setting KEY_SETTING, a Base64 AES key
 * that the stand-in server puts there when it starts; with no key set, every call fails. A URL keeps
 * its address and gets its query encrypted into one parameter, "data"; a response is such a
 * Base64 text. The stand-in server's endpoints use encrypt and decrypt for the other side.
 */
package com.vivo.security;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VivoSecurityCipher {
    /** System property holding the Base64 AES key. */
    public static final String KEY_SETTING = "scanner.cipher.key";
    private static final int IV_SIZE = 16;

    public VivoSecurityCipher(Context context) {
    }

    /** "http://host/path?a=1&b=2" becomes "http://host/path?data=<encrypted a=1&b=2>". */
    public String aesEncryptUrl(String url) throws GeneralSecurityException {
        int query = url.indexOf('?');
        if (query < 0 || query == url.length() - 1) {
            return url;
        }
        return url.substring(0, query) + "?data=" + encrypt(url.substring(query + 1));
    }

    public String aesDecryptResponse(String response) throws GeneralSecurityException {
        return decrypt(response.trim());
    }

    public static String encrypt(String plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv);
        byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, IV_SIZE + data.length);
        System.arraycopy(data, 0, out, IV_SIZE, data.length);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
    }

    public static String decrypt(String encoded) throws GeneralSecurityException {
        byte[] in = Base64.getUrlDecoder().decode(encoded);
        if (in.length <= IV_SIZE) {
            throw new GeneralSecurityException("cipher text too short");
        }
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, IV_SIZE));
        return new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        String key = System.getProperty(KEY_SETTING);
        if (key == null || key.isEmpty()) {
            throw new GeneralSecurityException("no key: the setting " + KEY_SETTING + " is not set");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
