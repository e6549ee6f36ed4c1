/*
 * Collects the input for a document-scan request through chained setters: an image path, a bitmap,
 * raw YUV bytes or a data string, plus size, rotation and a memory-mode flag. createRequest then
 * checks and normalises those values and builds a DocumentScanRequest, which copies every field
 * from this builder.
 */
package com.vivo.aisdk.ir.docscan;

import android.graphics.Bitmap;

import com.vivo.aisdk.base.request.AiRequestBuilder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.IllegalUseException;

public final class DocumentScanBuilder extends AiRequestBuilder<DocumentScanBuilder> {
    protected String imagePath;
    protected Bitmap bitmap;
    protected byte[] yuvData;
    protected String dataString;
    protected boolean memoryMode;
    protected int width;
    protected int height;
    protected int rotation;

    public final DocumentScanBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public final DocumentScanBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public final DocumentScanBuilder setYuvData(byte[] yuvData) {
        this.yuvData = yuvData;
        return this;
    }

    public final DocumentScanBuilder setDataString(String dataString) {
        this.dataString = dataString;
        return this;
    }

    public final DocumentScanBuilder enableMemoryMode() {
        this.memoryMode = true;
        return this;
    }

    /**
     * No range check is made here; the request passes width and height on only together with the
     * memory-file descriptor.
     */
    public final DocumentScanBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public final DocumentScanBuilder setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    @Override
    protected final Request createRequest() {
        // At least one of the four inputs must be non-null, so an empty builder fails here instead
        // of producing a request with nothing to scan.
        if (this.imagePath == null && this.bitmap == null && this.dataString == null && this.yuvData == null) {
            throw new IllegalUseException("you should call image() or data() or yuv() first, to have a valid inputData");
        } else {
            // Out-of-range angles are reset rather than wrapped, so 360 or -90 both become 0,
            // while 90 is kept.
            if (this.rotation < 0 || this.rotation >= 360) {
                this.rotation = 0;
            }

            this.memoryMode = false;
            return new DocumentScanRequest(this);
        }
    }

    @Override
    protected final long getTimeout() {
        return 0L;
    }
}
