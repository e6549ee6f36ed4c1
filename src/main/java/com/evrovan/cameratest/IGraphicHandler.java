package com.evrovan.cameratest;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.evrovan.verify.VerifyCertificateException;

import java.util.concurrent.ExecutorService;

/**
 * Graphic vision manager, process all data and bitmap visions.
 */
public interface IGraphicHandler {
    /**
     * Returns the listener of some key status of GraphicManager.
     * @return Key status listener
     */
    GraphicManagerListener getListener();

    /**
     * If you need listen some key status of GraphicManager,
     * set a listener instance.
     * @param listener Key status listener
     */
    void setListener(GraphicManagerListener listener);

    /**
     * If you need update translate callback, call this method
     * @param translateCallback a callback which implement translate instance
     */
    void setTranslateCallback(final IMultiTranslate translateCallback);

    /**
     * Init a graphic handle manager.
     * @param context Any context
     * @param config handle process configure
     */
    void init(Context context, GraphicHandleConfig config);

    /**
     * Determine whether all preparation preparing has been init
     * @return All preparations have done
     */
    boolean isInitOver();

    /**
     * Delete detect model file to clean space
     * @param context Any context
     */
    void deleteModelFile(Context context);

    /**
     * Clean all temp data and steams.
     */
    void release();

    /**
     * If you need update translateType, call this method
     * @param translateType  translate类型
     * @param context
     */
    void setTranslateType(int translateType, Context context);

    /**
     * A method to process AR manager, and all result contains in GraphicResult
     * @param context Any context
     * @param bitMap Camera video bitmap streaming
     * @return The Result entity
     * @throws VerifyCertificateException
     */
    @Nullable
    GraphicResult handleGraphic(Context context, Bitmap bitMap) throws VerifyCertificateException;

    /**
     * A method to process AR manager, and all result contains in GraphicResult
     * @param context
     * @param bitMap
     * @param overlayView
     * @return The result which process outside.
     * @throws VerifyCertificateException
     */
    @Nullable
    GraphicResult handleGraphic(Context context, Bitmap bitMap, OverlayView overlayView) throws VerifyCertificateException;

    /**
     * The same pool runs initialization, which holds two of its four threads until the OCR engine
     * is ready. release() shuts it down, so tasks submitted here are stopped with it and later
     * submissions are rejected. Callers must not keep using it after release.
     */
    ExecutorService getThreadPool();
}
