/*
 * Holds what one handleGraphic call produced: source and translated strings, the clear/keep
 * verdict, an optional rendered bitmap and an error code.
 */
package com.evrovan.cameratest;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.evrovan.ocr.SimilarityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Data result entity which process a graphic handle request, store old and translated strings,
 * and what kind of algorithm used to process graphic and extra camera displays.
 */
public class GraphicResult {
    /**
     * Both lists start empty rather than null, so readers can iterate without checks.
     */
    private List<String> originalStrings = new ArrayList<>();
    private List<String> destStrings = new ArrayList<>();
    /**
     * Stays null when no verdict was set, e.g. a tracked frame that was redrawn normally.
     */
    private SimilarityManager.SimilarityResult similarityResult;
    private Bitmap handledBitmap;
    /**
     * 0 means no error; ERROR_SDK_EXPIRE is the only code defined here.
     */
    private int errorCode = 0;
    public static final int ERROR_SDK_EXPIRE = 1;

    public List<String> getOriginalStrings() {
        return originalStrings;
    }

    public void setOriginalStrings(List<String> originalStrings) {
        // Null or empty input is ignored, keeping the current list rather than clearing it;
        // setDestStrings follows the same rule.
        if (originalStrings == null || originalStrings.size() <= 0) { return; }
        this.originalStrings = originalStrings;
    }

    public List<String> getDestStrings() {
        return destStrings;
    }

    public void setDestStrings(List<String> destStrings) {
        if (destStrings == null || destStrings.size() <= 0) { return; }
        this.destStrings = destStrings;
    }

    public SimilarityManager.SimilarityResult getSimilarityResult() {
        return similarityResult;
    }

    public void setSimilarityResult(SimilarityManager.SimilarityResult similarityResult) {
        this.similarityResult = similarityResult;
    }

    @Nullable
    public Bitmap getHandledBitmap() {
        return handledBitmap;
    }

    /**
     * Stores into the same field that getHandledBitmap reads; stays null unless the non-overlay
     * path drew a frame.
     */
    public void setResultBitmap(Bitmap handledBitmap) {
        this.handledBitmap = handledBitmap;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
