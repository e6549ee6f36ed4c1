package com.evrovan.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static final String TAG = "fileutil";
    private static final int EOF = -1;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * @param filePath 要删除的目录或文件
     * @return 删除成功返回 true，否则返回 false。
     */
    //删除文件夹和文件夹里面的文件
    public static boolean deleteDirectory(File filePath) {
        // Children are deleted first because a non-empty directory cannot be removed. Failures on
        // children are ignored; the result reports only the final delete of filePath, which is
        // also false when it did not exist.
        if (filePath == null) {
            return false;
        }
        if (filePath.exists()) {
            File[] files = filePath.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        return filePath.delete();
    }

    public static File getBitmapPath() {
        File file = new File("/sdcard/bitmaptest");
        if (!file.exists()) {
            // mkdir creates only the last path level and its result is ignored, so the returned
            // directory may not exist.
            file.mkdir();
        }
        return file;
    }

    /**
     * copy file
     *
     * @param context   context
     * @param fileName  the source file name
     * @param targetPath the target file
     * @return true if the target exists or was copied, false on an I/O error
     */
    public static boolean copyFromAssetsToPath(Context context, String fileName, File targetPath) {
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        boolean result = false;
        try {
            // Any existing file counts as a successful copy, without checking its size or content.
            // A failed copy removes the file it created, so it is retried on the next call.
            if (targetPath.exists()) {
                result = true;
                return true;
            }
            targetPath.createNewFile();
            inputStream = context.getAssets().open(fileName);
            inputStream.available();
            outputStream = new FileOutputStream(targetPath);
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int n = 0;
            while (EOF != (n = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, n);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Closing output first flushes the written data. Errors on close are swallowed, so
            // they do not change the result.
            close(outputStream);
            close(inputStream);
            if (!result) {
                targetPath.delete();
            }
        }
        return result;
    }

    /**
     * @param out target stream
     */
    public static void close(OutputStream out) {
        if (out != null) {
            try {
                // Flush before close so buffered bytes reach the file; any IOException is ignored.
                out.flush();
                out.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * @param in source stream
     */
    public static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
    }
}
