/*
 * Reads the app's first signing certificate from PackageManager and returns its SHA-1 and SHA-256
 * digests as uppercase hex strings, at index 0 and 1 of the result. Each digest is logged as it is
 * computed.
 */
package com.evrovan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evrovan.header.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class SignatureUtils {
    private static final String TAG = "SignatureUtils";

    public static String[] getSha1And256(Context ctx) throws PackageManager.NameNotFoundException {
        PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
        // Returns null when the package reports no signatures; when there are several, only the
        // first is hashed.
        if (pkgInfo.signatures == null || pkgInfo.signatures.length <= 0) {
            return null;
        }
        String[] sha1Sha256 = new String[2];
        sha1Sha256[0] = getSHA1(pkgInfo.signatures[0].toByteArray());
        sha1Sha256[1] = getSHA256(pkgInfo.signatures[0].toByteArray());
        return sha1Sha256;
    }

    private static String getSHA1(byte[] byteString) {
        // SHA-1 is requested from the "BC" provider explicitly; if that provider or algorithm is
        // missing, this entry of the result is null.
        return getMessageDigest(byteString, "SHA1", "BC");
    }

    private static String getSHA256(byte[] byteString) {
        return getMessageDigest(byteString, "SHA-256", null);
    }

    /**
     * Returns null when the algorithm or provider lookup fails, after printing the stack trace.
     */
    private static String getMessageDigest(byte[] byteString, String type, String BC) {
        MessageDigest md = null;
        String sha = null;
        try {
            md = BC == null ? MessageDigest.getInstance(type) : MessageDigest.getInstance(type, BC);
            md.update(byteString);
            sha = bytesToHex(md.digest());
            LogUtil.i(TAG, "SHA" + type + ": " + sha);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        return sha;
    }

    private static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns the signed byte into 0–255, so -1 becomes 255 and yields "FF"; each
            // byte gives exactly two characters.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
