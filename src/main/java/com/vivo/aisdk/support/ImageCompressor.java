package com.vivo.aisdk.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.vivo.aisdk.env.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes the JPEG files the SDK sends: the image scaled down to fit maxWidth x maxHeight, at the
 * given quality, in a temporary file whose path is returned (null when the input can't be read).
 * The caller deletes the file when it differs from its input.
 */
public final class ImageCompressor {
    private ImageCompressor() {
    }

    public static String compress(String path, int maxWidth, int maxHeight, int quality, boolean force) {
        return compressFile(path, maxWidth, maxHeight, quality, force);
    }

    public static String compress(Bitmap bitmap, int maxWidth, int maxHeight, int quality, int rotation, boolean force) {
        return compressBitmap(bitmap, maxWidth, maxHeight, quality, rotation, force);
    }

    /** A file that already fits is returned as it is, unless force asks for a new copy. */
    public static String compressFile(String path, int maxWidth, int maxHeight, int quality, boolean force) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        if (!force && options.outWidth <= maxWidth && options.outHeight <= maxHeight) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        String out = compressBitmap(bitmap, maxWidth, maxHeight, quality, 0, force);
        bitmap.recycle();
        return out;
    }

    /** The bitmap rotated by rotation degrees, scaled to fit and written; the caller's bitmap is kept. */
    public static String compressBitmap(Bitmap bitmap, int maxWidth, int maxHeight, int quality, int rotation, boolean force) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // nothing to turn: the caller's bitmap is read as it is, not copied
        Bitmap rotated = rotation % 360 == 0 ? bitmap : rotateBitmap(bitmap, rotation);
        float scale = Math.min(1f, Math.min(maxWidth * 1f / rotated.getWidth(), maxHeight * 1f / rotated.getHeight()));
        Bitmap scaled = rotated;
        if (scale < 1f) {
            scaled = Bitmap.createScaledBitmap(rotated, Math.max(1, Math.round(rotated.getWidth() * scale)),
                    Math.max(1, Math.round(rotated.getHeight() * scale)), true);
            if (rotated != bitmap) {
                rotated.recycle();
            }
        }
        try {
            Context context = ContextHolder.getContext();
            File file = File.createTempFile("aisdk", ".jpg", context == null ? null : context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            return file.getPath();
        } catch (IOException e) {
            Logger.warn("compress error " + e);
            return null;
        } finally {
            if (scaled != bitmap) {
                scaled.recycle();
            }
        }
    }

    /** A new bitmap: the given one turned clockwise by degrees. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
