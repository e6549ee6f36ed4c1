/*
 * Static bridge to a native image-utility library: it scores the similarity of two frames and
 * exposes the native CropYUV4P call directly.
 */
package com.evrovan.ocr;

public class OcrUtil {

    private static final int thres_Num_GRAY = 0;   //灰度图片数据
    private static final int thres_Num_RGB = 1;    //RGB数据
    static final private double enlargedSize = 0.2;

    static {
        // Runs at class initialization, so the first call to either public method loads both
        // libraries.
        System.loadLibrary("OcrUtil");
        System.loadLibrary("opencv_java3");
    }

    /**
     * Always uses the grayscale threshold mode (0); SimilarityManager compares the returned score
     * against 0.8.
     */
    public static float similarityMeasure(byte[] previousData, byte[] currentData, short previousWidth, short previousHeight, short currentWidth, short currentHeight) {
        return similarityMeasure(previousData, currentData, previousWidth, previousHeight, currentWidth, currentHeight, thres_Num_GRAY);
    }

    private static float similarityMeasure(byte[] previousData, byte[] currentData, short previousWidth, short previousHeight, short currentWidth, short currentHeight, int frameThresMode) {
        return nativeSimilarityMeasure(previousData, currentData, previousWidth, previousHeight, currentWidth, currentHeight, frameThresMode);
    }


    private native static float nativeSimilarityMeasure(byte[] pre_data, byte[] cur_data, short pre_width, short pre_height, short cur_width, short cur_height, int frameThresMode);

    /**
     * Native and public, and it takes int sizes, unlike the short sizes of the similarity call.
     */
    public native static byte[] CropYUV4P(byte[] data_src, int origWidth, int origHeight, int left, int top, int frameWidth, int frameHeight);

}
