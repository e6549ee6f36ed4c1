/*
 * Collects the input for an image translation request: a bitmap or an image file path, plus a
 * direction. When the request is created, a usable bitmap takes priority; otherwise the path must
 * point to an existing file. The fromFile flag records which source the request should copy.
 */
package com.vivo.aisdk.nmt.translate;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vivo.aisdk.base.request.AiRequestBuilder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.IllegalUseException;

import java.io.File;

public final class ImageTranslateBuilder extends AiRequestBuilder<ImageTranslateBuilder> {

    protected String imagePath;
    protected Bitmap bitmap;
    protected int direction;
    protected boolean fromFile;

    public final ImageTranslateBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public final ImageTranslateBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public final ImageTranslateBuilder setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    @Override
    protected final Request createRequest() {
        // A recycled bitmap counts as absent, so an existing image path is then required.
        if (bitmap == null || bitmap.isRecycled()) {
            if (TextUtils.isEmpty(imagePath) ||
                    !new File(imagePath).exists()) {
                // Thrown when neither a live bitmap nor an existing file is available.
                throw new IllegalUseException("img illegal!!!");
            } else {
                fromFile = true;
            }
        }

        return new ImageTranslateRequest(this);
    }
}
