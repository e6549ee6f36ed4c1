/*
 * Static helpers that load, rotate, scale, crop and gray-convert Android bitmaps, plus two small
 * checks on activity state and screen size. decodeScaledBitmap is the main path: it asks
 * ImageSaver for the image's rotation in degrees, decodes the bounds only, picks an inSampleSize
 * and a target size from the rotated dimensions, decodes the pixels, and then passes the bitmap
 * through rotateBitmap and scaleBitmap. Most helpers recycle the bitmap they are given whenever
 * they return a different one, so callers must keep only the returned reference.
 */
package com.vivo.scanner.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;

public class BitmapUtil {

    /**
     * For an angle of 0 the input object comes back untouched, even when it is null. Otherwise the
     * bitmap is rotated with filtering and the input is recycled, so the caller must drop its old
     * reference. A null bitmap with a nonzero angle yields null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationAngle) {
        if (rotationAngle == 0) {
            return bitmap;
        }
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix m = new Matrix();
            m.postRotate(rotationAngle);
            Bitmap bitmapConverted = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
            // The identity check stops the result from being recycled if createBitmap returns the
            // source object itself.
            if (bitmap != null && bitmap != bitmapConverted && !bitmap.isRecycled()) {
                Logger.debug("BitmapUtil", "enter recycle");
                bitmap.recycle();
            }
            return bitmapConverted;
        } else {
            Logger.debug("BitmapUtil", "convert bitmap is null");
            return null;
        }
    }

    /**
     * True only when both arrays are non-null, hold exactly four points and match pairwise by
     * index, so the same corners in a different order count as different. The entries are
     * dereferenced, so they must be non-null.
     */
    public static boolean isSamePoints(Point[] firstPoints, Point[] secondPoints) {
        boolean isSame = false;
        if(firstPoints == null || firstPoints.length != 4) {
            return false;
        }

        if(secondPoints == null || secondPoints.length != 4) {
            return false;
        }

        if(secondPoints[0].equals(firstPoints[0].x, firstPoints[0].y)
                && secondPoints[1].equals(firstPoints[1].x, firstPoints[1].y)
                && secondPoints[2].equals(firstPoints[2].x, firstPoints[2].y)
                && secondPoints[3].equals(firstPoints[3].x, firstPoints[3].y)) {
            isSame = true;
        }
        return isSame;
    }

    public static Bitmap toGrayscale(Bitmap srcBitmap) {
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();
        int[] pixels = new int[w * h];
        srcBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int index = y * w + x;
                int color = pixels[index];
                int r = ((color & 0x00ff0000) >> 16);
                int g = ((color & 0x0000ff00) >> 8);
                int b = (color & 0x000000ff);
                // Weighted luma, truncated: r=200, g=100, b=50 gives 60+59+5.5=124.5, stored as
                // 124 in all three channels with full alpha. The source alpha is dropped, and the
                // RGB_565 output below further quantises the gray levels.
                int avg = (int)(0.3 * r + 0.59 * g + 0.11 * b);
                int newColor = avg << 16 | avg << 8 | avg | 0xff000000;
                pixels[index] = newColor;
            }
        }
        Bitmap bmpGrayscale = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bmpGrayscale.setPixels(pixels, 0, w, 0, 0, w, h);
        return bmpGrayscale;
    }

    /**
     * Returns null if the file cannot be decoded, because rotateBitmap and scaleBitmap both pass
     * null through.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight) {
        int rotateDegree = ImageSaver.getImageRotation(path);

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);
        Logger.debug("BitmapUtil", "origin bitmap width: " + option.outWidth + ", height: " + option.outHeight);

        //因为需要旋转，在计算时使用旋转后的大小
        int rotatedWidth;
        int rotatedHeight;
        // A quarter-turn swaps width and height, so the limits are checked against the upright
        // image.
        if (rotateDegree == 90 || rotateDegree == 270) {
            rotatedWidth = option.outHeight;
            rotatedHeight = option.outWidth;
        } else {
            rotatedWidth = option.outWidth;
            rotatedHeight = option.outHeight;
        }

        int scale = 1;
        // The sample factor is the smaller of the two rounded ratios. Example: a 4000x3000 photo
        // at 90 degrees with limits of 2000x2000 is 3000x4000 once rotated; the ratios are
        // round(1.5)=2 and round(2.0)=2, so scale=2.
        if(rotatedWidth > maxWidth || rotatedHeight > maxHeight) {
            int widthRounded = Math.round((float) rotatedWidth / (float) maxWidth);
            int heightRounded = Math.round((float) rotatedHeight / (float) maxHeight);

            if (widthRounded < heightRounded) {
                scale = widthRounded;
            } else {
                scale = heightRounded;
            }
        }

        int zoomWidth;
        int zoomHeight;
        // The target size keeps the aspect ratio by fitting the longer side first (the width if
        // landscape or square). In the example the portrait branch runs: 4000>2000, so
        // zoomHeight=2000 and zoomWidth=2000*3000/4000=1500.
        if (rotatedWidth >= rotatedHeight) {
            if (rotatedWidth > maxWidth) {
                zoomWidth = maxWidth;
                zoomHeight = (int)((float)(zoomWidth * rotatedHeight) / rotatedWidth);
            } else if (rotatedHeight > maxHeight) {
                zoomHeight = maxHeight;
                zoomWidth = (int)((float)(zoomHeight * rotatedWidth) / rotatedHeight);
            } else {
                zoomWidth = rotatedWidth;
                zoomHeight = rotatedHeight;
            }
        } else {
            if (rotatedHeight > maxHeight) {
                zoomHeight = maxHeight;
                zoomWidth = (int)((float)(zoomHeight * rotatedWidth) / rotatedHeight);
            } else if (rotatedWidth > maxWidth) {
                zoomWidth = maxWidth;
                zoomHeight = (int)((float)(zoomWidth * rotatedHeight) / rotatedWidth);
            } else {
                zoomWidth = rotatedWidth;
                zoomHeight = rotatedHeight;
            }
        }
        Logger.debug("BitmapUtil", "zoom width: " + zoomWidth + ", height: " + zoomHeight);
        option.inJustDecodeBounds = false;
        option.inSampleSize = scale;

        // In the example this decodes at 2000x1500 and rotates to 1500x2000, so scaleBitmap
        // returns it unchanged because it already matches.
        Bitmap bitmap = BitmapFactory.decodeFile(path, option);
        Bitmap rotatedBitmap = rotateBitmap(bitmap, rotateDegree);
        return scaleBitmap(rotatedBitmap, zoomWidth, zoomHeight);
    }
    
    /**
     * Stretches to exactly reqWidth x reqHeight without filtering and recycles the input when a
     * new bitmap is made. Null, or a bitmap already at that size, is returned as is.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }

        if (bitmap.getWidth() == reqWidth && bitmap.getHeight() == reqHeight) {
            return bitmap;
        }

        // Here w holds the bitmap height and h holds its width, so the scale is reqWidth over the
        // width and reqHeight over the height.
        int w = bitmap.getHeight();
        int h = bitmap.getWidth();

        Matrix matrix = new Matrix();
        matrix.postScale((float) reqWidth / h, (float) reqHeight/  w);

        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, h, w, matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizeBitmap;
    }

    /**
     * Center-crops to width/height == targetRatio, trimming the overlong side equally at both
     * ends; within 0.0001 the input is returned as is, otherwise it is recycled. Example:
     * 4000x3000 to 1.0 gives w=3000 and crop_x=500, a centered 3000x3000 square.
     */
    public static Bitmap cropToRatio(Bitmap bitmap, float targetRatio) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float currentRatio = (float) w / h;
        if (Math.abs(currentRatio - targetRatio) < 0.0001F) {
            return bitmap;
        }
        int crop_x;
        int crop_y;
        if (currentRatio > targetRatio) {
            w = (int) (h * targetRatio);
            crop_x = (bitmap.getWidth() - w) / 2;
            crop_y = 0;
        } else {
            h = (int) (w / targetRatio);
            crop_x = 0;
            crop_y = (bitmap.getHeight() - h) / 2;
        }
        Bitmap cropBitmap = Bitmap.createBitmap(bitmap, crop_x, crop_y, w, h);
        bitmap.recycle();
        return cropBitmap;
    }

    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** A frame is worth processing only while its activity is still alive. */
    public static boolean isSupported(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** A tablet: the smallest screen side is 600dp or more. */
    public static boolean isPad() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
