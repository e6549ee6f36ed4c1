/*
 * Mutable settings for graphic handling: model input size limits in general, AR and offline forms,
 * a translate type, a force-update flag and a source label, plus one shake threshold shared
 * process-wide.
 */
package com.evrovan.cameratest;

public class GraphicHandleConfig {

    /**
     * The general limit is the fallback used by getMaxWidth and getMaxHeight.
     */
    public static final int MODEL_MAX_WIDTH = 704;
    public static final int MODEL_MAX_HEIGHT = 1376;
    public static final int INIT_MODEL_MAX_WIDTH = 768;
    public static final int INIT_MODEL_MAX_HEIGHT = 1376;
    public static final int OFFLINE_MODEL_MAX_WIDTH = 768;
    public static final int OFFLINE_MODEL_MAX_HEIGHT = 1376;

    /**
     * Zero means unset; the getters then fall back to the model limits.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    private int translateType = 1;
    /**
     * AR and offline limits start at their constants and are returned as stored, with no fallback
     * for zero or negatives.
     */
    private int arMaxWidth = MODEL_MAX_WIDTH;
    private int arMaxHeight = MODEL_MAX_HEIGHT;
    private int offlineMaxWidth = OFFLINE_MODEL_MAX_WIDTH;
    private int offlineMaxHeight = OFFLINE_MODEL_MAX_HEIGHT;
    private boolean forceUpdateTranslate;

    /**
     * Static, so setShakeGraphicDelta changes the value seen by every instance.
     */
    private static int SHAKE_GRAPHIC_DELTA = 15;

    private String from = "test";

    public static int getShakeGraphicDelta() {
        return SHAKE_GRAPHIC_DELTA;
    }

    public static void setShakeGraphicDelta(int shakeGraphicDelta) {
        SHAKE_GRAPHIC_DELTA = shakeGraphicDelta;
    }

    /**
     * Any value at or below zero falls back, so after setMaxWidth(-5) this returns 704.
     */
    public int getMaxWidth() {
        return maxWidth <= 0 ? MODEL_MAX_WIDTH : maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Same rule as width: setMaxHeight(0) gives 1376.
     */
    public int getMaxHeight() {
        return maxHeight <= 0 ? MODEL_MAX_HEIGHT : maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getTranslateType() {
        return translateType;
    }

    public void setTranslateType(int translateType) {
        this.translateType = translateType;
    }

    public int getArMaxWidth() {
        return arMaxWidth;
    }

    public int getArMaxHeight() {
        return arMaxHeight;
    }

    public int getOfflineMaxWidth() {
        return offlineMaxWidth;
    }

    public int getOfflineMaxHeight() {
        return offlineMaxHeight;
    }

    public void setArMaxWidth(int arMaxWidth) {
        this.arMaxWidth = arMaxWidth;
    }

    public void setArMaxHeight(int arMaxHeight) {
        this.arMaxHeight = arMaxHeight;
    }

    public void setOfflineMaxWidth(int offlineMaxWidth) {
        this.offlineMaxWidth = offlineMaxWidth;
    }

    public void setOfflineMaxHeight(int offlineMaxHeight) {
        this.offlineMaxHeight = offlineMaxHeight;
    }

    public void setForceUpdateTranslate(boolean forceUpdateTranslate) {
        this.forceUpdateTranslate = forceUpdateTranslate;
    }

    public boolean isForceUpdateTranslate() {
        return forceUpdateTranslate;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
