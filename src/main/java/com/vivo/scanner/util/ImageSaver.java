package com.vivo.scanner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads a photo's EXIF rotation and saves bitmaps as JPEG pictures the gallery lists.
 */
public final class ImageSaver {

    private ImageSaver() {
    }

    /** The clockwise rotation (0, 90, 180 or 270) the EXIF orientation asks for; 0 without EXIF. */
    public static int getImageRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger.error("ImageSaver", "getImageRotation: " + e);
            return 0;
        }
    }

    /** Free bytes on the shared storage the pictures go to. */
    public static long getAvailableStorageBytes() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    /**
     * Writes Pictures/folder/folder_time.jpg, has the media store index it, and returns its path.
     */
    public static String saveBitmapToMediaStore(Bitmap bitmap, Context context, String folder)
            throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, folder + "_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()},
                new String[]{"image/jpeg"}, null);
        return file.getPath();
    }
}
