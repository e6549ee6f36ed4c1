/*
 * Supplies a drawable of the current wallpaper and captures a screenshot through a hidden platform
 * method. For a live wallpaper it decodes a fixed image file, stretches it to the display size and
 * caches the result in a static field shared by both wallpaper methods. A static wallpaper comes
 * straight from WallpaperManager. takeScreenshot picks one of two reflected
 * SurfaceControl.screenshot signatures according to the SDK level.
 */
package com.vivo.scanner.util;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

@SuppressLint("all")
public class WallpaperUtil {
    /**
     * A shared cache that is replaced only when a load succeeds, so a failed forced reload leaves
     * the old drawable in place.
     */
    private static BitmapDrawable cachedWallpaper;
    private static int maxLayer = 21000;

    /**
     * Scales width and height separately, so the image is stretched rather than cropped: a
     * 720x1280 file on a 1080x2400 screen gets sx=1.5 and sy=1.875. Returns null if the file is
     * missing, cannot be decoded or has a zero dimension.
     */
    public static BitmapDrawable getLiveWallpaperDrawable(Context context, boolean forceReload) {
        if (cachedWallpaper != null && !forceReload) {
            return cachedWallpaper;
        }
        DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
        String filePath = "/data/bbkcore/background/livewallpaper.png";
        Bitmap bmap = BitmapFactory.decodeFile(filePath);
        if (bmap == null) {
            return null;
        }
        int bmpWidth = bmap.getWidth();
        int bmpHeight = bmap.getHeight();
        if (bmpWidth == 0 || bmpHeight == 0) {
            return null;
        }
        int screenWidth = dMetrics.widthPixels;
        int screenHeight = dMetrics.heightPixels;
        if (screenHeight != bmpHeight || screenWidth != bmpWidth) {
            float sx = ((float) screenWidth) / ((float) bmpWidth);
            float sy = ((float) screenHeight) / ((float) bmpHeight);
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sy);
            Bitmap createBitmap = Bitmap.createBitmap(bmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
            // Once the scaled copy exists the unscaled original is recycled, and only the scaled
            // bitmap is kept.
            bmap.recycle();
            bmap = createBitmap;
        }
        cachedWallpaper = new BitmapDrawable(bmap);
        cachedWallpaper.setTargetDensity(dMetrics);
        return cachedWallpaper;
    }


    public static Drawable getWallpaperDrawable(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // getWallpaperInfo is non-null only for a live wallpaper. In that case the result can
        // still be null if the file could not be loaded.
        boolean isLiveWallpaper = wallpaperManager.getWallpaperInfo() != null;
        if (isLiveWallpaper) {
            if (cachedWallpaper == null) {
                getLiveWallpaperDrawable(context,false);
            }
            return cachedWallpaper;
        } else {
            return wallpaperManager.getFastDrawable();
        }
    }

    /**
     * 通过隐藏的 SurfaceControl.screenshot 接口截屏，失败时返回 null
     */
    public static Bitmap takeScreenshot(int screenWidth, int screenHeight, Context context) {
        if (screenHeight > 0 && screenWidth > 0) {
            try {
                Class clazz = Class.forName("android.view.SurfaceControl");
                // The two branches differ only in their parameter lists, and both pass 0 and
                // maxLayer as the layer arguments.
                if (Build.VERSION.SDK_INT < 21) {
                    Method method = clazz.getMethod("screenshot", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
                    return (Bitmap) method.invoke((Object) null, new Object[]{Integer.valueOf(screenWidth), Integer.valueOf(screenHeight), 0, Integer.valueOf(maxLayer)});
                } else if (Build.VERSION.SDK_INT >= 21) {
                    Method method = clazz.getMethod("screenshot", new Class[]{Rect.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE, Integer.TYPE});
                    return (Bitmap) method.invoke((Object) null, new Object[]{new Rect(), Integer.valueOf(screenWidth), Integer.valueOf(screenHeight), 0, Integer.valueOf(maxLayer), Boolean.valueOf(false), 0});
                }
            } catch (Throwable ignored) {}
            return null;
        }
        // Non-positive sizes are rejected before any reflection happens, so this case throws
        // rather than returning null.
        throw new IllegalStateException("The screenHeight and screenWidth must greater than 0!");
    }
}
