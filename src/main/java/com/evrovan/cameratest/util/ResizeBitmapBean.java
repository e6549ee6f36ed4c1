/*
 * Scales a source bitmap once, in the constructor, to fit fixed bounds. Both sides are floored to
 * multiples of 32, and the width and height ratios actually applied are kept so callers can map
 * coordinates between the two images.
 */
package com.evrovan.cameratest.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ResizeBitmapBean{

    private float widthRatio = 1;

    private float heightRatio = 1;

    private final Bitmap mResizeBitmap;

    /**
     * initResize must run before the matrix is built, because it sets the ratios the matrix uses.
     */
    public ResizeBitmapBean(final Bitmap src, int fixWidth, int fixHeight) {
        int width = src.getWidth();
        int height = src.getHeight();
        initResize(width, height, fixWidth, fixHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(widthRatio, heightRatio);
        mResizeBitmap = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public float getHeightRatio() {
        return heightRatio;
    }

    public Bitmap getResizeBitmap() {
        return mResizeBitmap;
    }

    // fit into the fixed bounds and round both sides down to a multiple of 32
    private void initResize(int width, int height, int fixWidth, int fixHeight) {
        float ratio = 1.0f;
        if (width > fixWidth) {
            ratio = (float) fixWidth / width;
        }
        if (height > fixHeight) {
            ratio = Math.min(ratio, (float) fixHeight / height);
        }
        int w0 = (int) (width * ratio);
        int h0 = (int)(height * ratio);
        // Both sides are floored to a multiple of 32. For example, 1000x800 into 640x640 gives
        // ratio min(0.64, 0.8)=0.64, which yields 640x512. A 500x300 image that already fits
        // becomes 480x288, with ratios 0.96 and 0.96.
        int w = w0 % 32 != 0 ? w0 - w0 % 32 : w0;
        int h = h0 % 32 != 0 ? h0 - h0 % 32 : h0;
        this.widthRatio =  (float) w / width;
        this.heightRatio =  (float) h/ height;
    }

}
