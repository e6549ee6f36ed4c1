/*
 * Collects an image source, a request type and an optional extra tag, then builds an
 * ImageAnalysisRequest, which copies these fields straight from the builder.
 */
package com.vivo.aisdk.ir.docscan;

import android.graphics.Bitmap;

import com.vivo.aisdk.base.request.AiRequestBuilder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.support.ConvertUtils;

/**
 * the builder object used to build a image analysis request uniformly
 */

public final class ImageAnalysisBuilder extends AiRequestBuilder<ImageAnalysisBuilder> {

    protected String imagePath;
    protected Bitmap bitmap;
    protected int requestType;
    protected String extraTag;

    public final ImageAnalysisBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public final ImageAnalysisBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public final ImageAnalysisBuilder setRequestType(int type) {
        this.requestType = type;
        return this;
    }

    public final ImageAnalysisBuilder setExtraTag(String extraTag) {
        this.extraTag = extraTag;
        return this;
    }

    @Override
    protected final Request createRequest() {

        // At least one source is required; if both are set, ImageAnalysisRequest compresses the
        // bitmap and ignores the path.
        if (imagePath == null && bitmap == null) {
            throw new IllegalUseException("you should call image() first, and pass a valid imagePath or image");
        }

        // A type that ConvertUtils rejects becomes 1, which makes ImageAnalysisRequest pick the
        // online IrApiImpl channel.
        if (!ConvertUtils.isValidRequestType(requestType)) {
            requestType = 1;
        }

        return new ImageAnalysisRequest(this);
    }
}
