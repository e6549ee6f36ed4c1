/*
 * Collects an image path or bitmap and a mode for a ClassifyRequest, whose constructor reads these
 * fields. Before constructing it, createRequest throws for a builder with neither image source. It
 * also replaces any mode that ConvertUtils.isValidMode rejects with 4.
 */
package com.vivo.aisdk.ir.docscan;

import android.graphics.Bitmap;

import com.vivo.aisdk.base.request.AiRequestBuilder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.support.ConvertUtils;

public final class ClassifyRequestBuilder extends AiRequestBuilder<ClassifyRequestBuilder> {
    protected String imagePath;
    protected Bitmap bitmap;
    protected int mode;
    public ClassifyRequestBuilder setImagePath(String path) {
        this.imagePath = path;
        return this;
    }
    public ClassifyRequestBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public ClassifyRequestBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    @Override protected final Request createRequest() {
        if (this.imagePath== null && this.bitmap == null) {
            throw new IllegalUseException("you should call image() first, and pass a valid imagePath or bitmap");
        }
        if (!ConvertUtils.isValidMode(mode)) {
            mode = 4;
        }
        return new ClassifyRequest(this);
    }
}
