package com.evrovan.verify;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA with a base64 X.509 public key, PKCS#1 padding, in blocks. decryptReverse opens data that
 * the holder of the private key encrypted; encrypt seals data for that holder. Texts travel as
 * base64.
 */
class RSA {
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";

    static String decryptReverse(String data, String publicKey) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Key key = publicKey(publicKey);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] plain = blocks(cipher, Base64.decode(data, Base64.DEFAULT), blockSize(key));
        return new String(plain, StandardCharsets.UTF_8);
    }

    static String encrypt(String data, String publicKey) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeySpecException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, IOException {
        Key key = publicKey(publicKey);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] sealed = blocks(cipher, data.getBytes(StandardCharsets.UTF_8), blockSize(key) - 11);
        return Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    private static Key publicKey(String base64) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
    }

    private static int blockSize(Key key) {
        return (((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static byte[] blocks(Cipher cipher, byte[] input, int size) throws IOException, BadPaddingException,
            IllegalBlockSizeException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += size) {
            out.write(cipher.doFinal(input, offset, Math.min(size, input.length - offset)));
        }
        return out.toByteArray();
    }
}
