/*
 * Computes a file's MD5 digest as lowercase hex by memory-mapping the whole file read-only and
 * feeding the mapped buffer to MessageDigest; any failure is logged and yields an empty string
 * rather than null.
 */
package com.vivo.iot.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

public class Md5Utils {
    private static final String TAG = "Md5Utils";

    public static String getMD5ByFile(File file) {
        String value = null;

        FileInputStream fis = null;
        FileChannel fc;
        MessageDigest md;

        try {
            fis = new FileInputStream(file);
            fc = fis.getChannel();
            // The mapping covers file.length() bytes; a file too large to map throws, and the
            // method then returns "".
            MappedByteBuffer buff = fc.map(FileChannel.MapMode.READ_ONLY, 0, file.length());

            md = MessageDigest.getInstance("MD5");
            md.update(buff);
            value = new String(Hex.encodeHex(md.digest()));
        } catch (Exception e) {
            IotLog.v(TAG, "[getMD5ByFile] ex:" + e.getMessage());
            return "";
        } finally {
            // Runs on both the success and the failure path, so the stream is closed after the
            // early return as well.
            VivoIoUtils.closeSilently(fis);
        }

        return value;
    }
}
