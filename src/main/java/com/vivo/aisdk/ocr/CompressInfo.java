package com.vivo.aisdk.ocr;

/** The sizes of an image before and after compression, to map results back onto the original. */
public final class CompressInfo {
    public int originWidth;
    public int originHeight;
    public int compressWidth;
    public int compressHeight;

    public CompressInfo() {
    }

    public CompressInfo(int originWidth, int originHeight, int compressWidth, int compressHeight) {
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        this.compressWidth = compressWidth;
        this.compressHeight = compressHeight;
    }

    @Override
    public String toString() {
        return originWidth + "x" + originHeight + " -> " + compressWidth + "x" + compressHeight;
    }
}
