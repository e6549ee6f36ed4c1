/*
 * Collects an image path or a bitmap for an ImageCompressRequest. createRequest throws
 * IllegalUseException when neither is set; otherwise it passes the builder to the request
 * constructor, which copies both fields.
 */
package com.vivo.aisdk.ir.docscan;

import android.graphics.Bitmap;

import com.vivo.aisdk.base.request.AiRequestBuilder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.IllegalUseException;

public final class CompressRequestBuilder extends AiRequestBuilder<CompressRequestBuilder> {
    protected String imagePath;
    protected Bitmap bitmap;
    public CompressRequestBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }
    public CompressRequestBuilder setImagePath(String path) {
        this.imagePath = path;
        return this;
    }
    @Override protected final Request createRequest() {
        // Either source is enough; when both are set, the request uses the bitmap.
        if (this.imagePath== null && this.bitmap == null) {
            throw new IllegalUseException("you should call image() first, and pass a valid imagePath or bitmap");
        }
        return new ImageCompressRequest(this);
    }
}
