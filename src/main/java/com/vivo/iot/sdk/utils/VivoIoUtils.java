/*
 * Static helpers that close resources without throwing, read a file or an app asset into a String,
 * and delete a file tree recursively. Each reader opens its stream itself, logs any caught
 * exception through IotLog and closes the stream in a finally block. readFile decodes the bytes
 * directly, while readAssertResource and fileToString pass the stream to streamToString. A missing
 * or unreadable source gives an empty string rather than an exception.
 */
package com.vivo.iot.sdk.utils;

import android.content.res.AssetManager;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.ZipFile;

public class VivoIoUtils {

    private static final String TAG = "VivoIoUtils";

    /**
     * Returns false only when close() throws. A null argument counts as success and returns true.
     * The readers below call it in finally blocks, where a failing close must not replace their
     * result.
     */
    public static boolean closeSilently(Closeable closeable){
        try{
            if (closeable != null){
                closeable.close();
            }
        } catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * The Cursor and ZipFile overloads swallow failures with no return value, unlike the boolean
     * overloads.
     */
    public static void closeSilently(Cursor cursor){
        try{
            if (cursor != null){
                cursor.close();
            }
        } catch (Exception e){
        }
    }

    public static void closeSilently(ZipFile zipFile){
        try{
            if (zipFile != null){
                zipFile.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * force() writes pending changes to the mapped file, then clear() resets position and limit.
     * The mapping itself stays in place. Returns false if either call throws.
     */
    public static boolean closeSilently(MappedByteBuffer mappedByteBuffer){
        try{
            if (mappedByteBuffer != null){
                mappedByteBuffer.force();
                ((Buffer) mappedByteBuffer).clear();
            }
        } catch (Exception e){
            return false;
        }
        return true;
    }

    public static boolean closeSilently(FileChannel fileChannel){
        try{
            if (fileChannel != null){
                fileChannel.close();
            }
        } catch (Exception e){
            return false;
        }
        return true;
    }

    public static String readFile(String filePath){
        String content = "";
        FileInputStream fileInputStream = null;

        try{
            File file = new File(filePath);
            fileInputStream = new FileInputStream(file);
            // available() sizes the buffer and a single read() fills it. Example: an empty file
            // gives a zero-length array, read() returns 0, and the empty string is returned.
            byte[] bytes = new byte[fileInputStream.available()];
            int readCount = fileInputStream.read(bytes);
            if(readCount <= 0) {
                return content;
            }

            // Any exception above leaves content as the empty string.
            content = new String(bytes, "UTF-8");
        } catch (Exception e) {
            IotLog.v(TAG, "[readFile] ex:" + e.getMessage());
        } finally {
            closeSilently(fileInputStream);
        }

        return content;
    }

    /**
     * Deletion is depth-first: children go before their directory, because File.delete() fails on
     * a non-empty directory. Results of delete() are ignored, so a partly deleted tree raises no
     * signal.
     */
    public static void deleteFile(File file) {
        if (file == null)
            return;
        if (file.exists()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory()) {
                // listFiles() returns null on an I/O error, hence the check.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files)
                        deleteFile(f);
                }
                file.delete();
            }
        }
    }

    /**
     * Reads a text asset through Constants.CONTEXT. Only IOException is caught, so a null context
     * throws out of this method, while the stream is still closed in finally.
     */
    public static String readAssertResource(String strFileName) {
        String result = "";
        InputStream is = null;
        try {
            AssetManager am = Constants.CONTEXT.getAssets();
            is = am.open(strFileName);
            result = streamToString(is);
        } catch (IOException e) {
            IotLog.v(TAG,  "[readAssertResource] ex:" + e.getMessage());
        } finally {
            closeSilently(is);
        }
        return result;
    }

    /**
     * Follows the same pattern as readAssertResource for a File, but catches every exception.
     */
    private static String fileToString(File filepath) {
        String result = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filepath);
            result = streamToString(fis);
        } catch (Exception e) {
            IotLog.v(TAG,  "[fileToString] ex:" + e.getMessage());
        } finally {
            closeSilently(fis);
        }
        return result;
    }

    /**
     * Uses the platform default charset and drops line terminators, so "a\nb" comes back as "ab".
     * Closing the reader also closes the given stream; the caller's later close on it has no
     * further effect.
     */
    private static String streamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null)
                sb.append(line);
        } catch (IOException e) {
            IotLog.v(TAG,  "[streamToString] ex:" + e.getMessage());
        } finally {
            closeSilently(br);
        }
        return sb.toString();
    }
}
