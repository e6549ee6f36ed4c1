/*
 * Stand-in for the Tencent photo SDK's Photo (an image held as a GL texture): the image is a
 * mutable bitmap, and its "texture" is an id by which the SDK's filters find it.
 */
package com.tencent.view;

import android.graphics.Bitmap;

import com.tencent.filter.QImage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Photo {
    private static final Map<Integer, Photo> TEXTURES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_TEXTURE = new AtomicInteger(1);
    private final int texture;
    private Bitmap bitmap;

    private Photo(Bitmap bitmap) {
        this.bitmap = bitmap;
        texture = NEXT_TEXTURE.getAndIncrement();
        TEXTURES.put(texture, this);
    }

    public static Photo create(int width, int height) {
        return new Photo(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /** A photo of a copy of the bitmap, which stays the caller's; null if it cannot be copied. */
    public static Photo createWithoutRecycle(Bitmap bitmap) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return copy == null ? null : new Photo(copy);
    }

    public static Photo forTexture(int texture) {
        Photo photo = TEXTURES.get(texture);
        if (photo == null) {
            throw new IllegalArgumentException("no photo for texture " + texture);
        }
        return photo;
    }

    public void changeImage(QImage image) {
        setPixels(image.pixels(), image.getWidth(), image.getHeight());
    }

    /** The top-left width x height pixels (ARGB, row by row). */
    public int[] pixels(int width, int height) {
        int[] px = new int[width * height];
        bitmap.getPixels(px, 0, width, 0, 0, width, height);
        return px;
    }

    public void setPixels(int[] px, int width, int height) {
        bitmap.setPixels(px, 0, width, 0, 0, width, height);
    }

    public int texture() {
        return texture;
    }

    public int width() {
        return bitmap.getWidth();
    }

    public int height() {
        return bitmap.getHeight();
    }

    /** A new bitmap of the photo's image, or null once cleared. */
    public Bitmap save() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void clear() {
        TEXTURES.remove(texture);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
