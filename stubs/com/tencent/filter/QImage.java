/*
 * Stand-in for the Tencent photo SDK's QImage (an image in native memory): the ARGB pixels of a
 * bitmap in a Java array.
 */
package com.tencent.filter;

import android.graphics.Bitmap;

public class QImage {
    private final int width;
    private final int height;
    private int[] pixels;

    private QImage(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public static QImage Bitmap2QImage(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QImage(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The pixels (ARGB, row by row), changed in place by the SDK's algorithms; null once disposed. */
    public int[] pixels() {
        return pixels;
    }

    public void Dispose() {
        pixels = null;
    }
}
