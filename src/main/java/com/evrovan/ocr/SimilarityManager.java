/*
 * Turns a stream of frames into DRAW, CLEAR or KEEP decisions. Each frame is compared with a
 * stored reference frame, and runs of similar or dissimilar frames are counted until a threshold
 * is reached. The reference is replaced only on the first frame, on DRAW and on CLEAR, so every
 * other frame is measured against the last reference.
 */
package com.evrovan.ocr;

import com.evrovan.header.LogUtil;

public class SimilarityManager {

    private static final String TAG = "SimilarityManager";

    private int similarityTimes = 0, noSimilarityTimes = 0;
    private boolean isAlreadyDraw = false;
    private byte[] previousBytes;
    private int previousWidth, previousHeight;

    public static final int THRESHOLD_DRAW = 3;
    public static final int THRESHOLD_CLEAR = 3;
    public static final double THRESHOLD_SIMILARITY = 0.8;

    private boolean isSimilarity(byte[] currentBytes, int currentWidth, int currentHeight) {
        boolean result = false;

        float mark;
        if (previousBytes == null) {
            // first frame: nothing to compare with, remember it as the reference
            mark = -1.0F;
            updateData(currentBytes, currentWidth, currentHeight);
        } else {
            // The sizes are cast to short, so a side above 32767 wraps to a negative value.
            mark = OcrUtil.similarityMeasure(previousBytes, currentBytes, (short) previousWidth, (short) previousHeight, (short) currentWidth, (short) currentHeight);
        }

        LogUtil.i(TAG, "isSimilarity result: " + mark);

        // The first frame scores -1, so it always counts as dissimilar.
        result = mark > THRESHOLD_SIMILARITY ? true : false;

        return result;
    }

    private void updateData(byte[] data, int width, int height) {
        // Keeps the caller's array by reference, so refilling that buffer later also changes the
        // reference frame.
        previousBytes = data;
        previousWidth = width;
        previousHeight = height;
    }

    public enum SimilarityResult {
        DRAW,
        CLEAR,
        KEEP
    }

    /**
     * Example with both thresholds at 3: the first frame is dissimilar and returns KEEP. The next
     * three similar frames raise similarityTimes to 1, 2 and 3, each returning KEEP, and the
     * fourth similar frame returns DRAW once. Later similar frames return KEEP until a dissimilar
     * frame clears isAlreadyDraw.
     */
    public SimilarityResult detectSimilarity(byte[] currentBytes, int currentWidth, int currentHeight) {
        SimilarityResult result = SimilarityResult.KEEP;

        boolean isSimilarity = isSimilarity(currentBytes, currentWidth, currentHeight);

        if (isSimilarity) {
            noSimilarityTimes = 0;
            if (similarityTimes >= THRESHOLD_DRAW) {
                if (!isAlreadyDraw) {
                    isAlreadyDraw = true;
                    result = SimilarityResult.DRAW;
                    updateData(currentBytes, currentWidth, currentHeight);
                }
            } else {
                similarityTimes++;
            }
        } else {
            similarityTimes = 0;
            isAlreadyDraw = false;
            // noSimilarityTimes is not reset on CLEAR, so while frames stay dissimilar from each
            // new reference, each of them returns CLEAR.
            if (noSimilarityTimes >= THRESHOLD_CLEAR) {
                result = SimilarityResult.CLEAR;
                updateData(currentBytes, currentWidth, currentHeight);
            } else {
                noSimilarityTimes++;
            }
        }
        return result;
    }

}
