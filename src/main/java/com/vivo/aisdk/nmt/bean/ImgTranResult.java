/*
 * Holds the result of an image translation: request id, code and text JSON as strings, plus the
 * translated image and an overlay image as encoded bytes that the two getters decode into new
 * Bitmaps on each call, returning null when the bytes are absent.
 */
package com.vivo.aisdk.nmt.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImgTranResult {
    public String requestId;
    public String code;
    public String textJson;

    public byte[] img;

    public byte[] imgOverlay;

    @Override
    public String toString() {
        return "{" + requestId + ", " + "code == " + code
                + ", text == " + textJson
                + "}";
    }

    public Bitmap getTranslatedImg() {
        if (img == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(img, 0, img.length);
    }

    public Bitmap getTranslatedOverlayImg() {
        if (imgOverlay == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(imgOverlay, 0, imgOverlay.length);
    }
}
