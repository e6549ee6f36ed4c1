package com.vivo.gpurender;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the render engine: a filtered scale, and the engine's stack blur in place.
 */
public class BitmapScaler {

    /**
     * A new bitmap of the source scaled by sx and sy, each side rounded; e.g. 1080x2340 at 0.115
     * gives 124x269.
     */
    public static Bitmap scale(Bitmap src, float sx, float sy) {
        int width = Math.round(src.getWidth() * sx);
        int height = Math.round(src.getHeight() * sy);
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * Blurs the bitmap in place by radius and dims it by brightRatio, through the native engine.
     */
    public static void blur(Bitmap bitmap, int width, int height, int radius, float brightRatio) {
        VivoRenderEngine.nativeDoStackBlur(bitmap, width, height, radius, brightRatio);
    }
}
