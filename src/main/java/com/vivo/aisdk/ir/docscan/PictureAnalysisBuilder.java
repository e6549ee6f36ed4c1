/*
 * Collects an image path and an optional extra tag and builds a PictureAnalysisRequest, which
 * copies these fields from the builder.
 */
package com.vivo.aisdk.ir.docscan;

import android.graphics.Bitmap;

import com.vivo.aisdk.base.request.AiRequestBuilder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.IllegalUseException;

/**
 * the builder object used to build a picture analysis request uniformly
 */
public final class PictureAnalysisBuilder extends AiRequestBuilder<PictureAnalysisBuilder> {

    /**
     * Read by PictureAnalysisRequest, which compresses this bitmap in preference to imagePath when
     * it is non-null.
     */
    protected Bitmap bitmap;
    protected String imagePath;
    protected String extraTag;

    public final PictureAnalysisBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public final PictureAnalysisBuilder setExtraTag(String extraTag) {
        this.extraTag = extraTag;
        return this;
    }

    @Override
    protected final Request createRequest() {

        // A build with neither image source fails here rather than at compression time.
        if (imagePath == null && bitmap == null) {
            throw new IllegalUseException("you should call image() first, and pass a valid imagePath or bitmap");
        }

        return new PictureAnalysisRequest(this);
    }
}
