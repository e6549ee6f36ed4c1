/*
 * Runs the per-frame pipeline that turns camera bitmaps into translated text overlays. init starts
 * a background pool that loads the OCR detector. Once that load ends, handleGraphic converts each
 * bitmap to bytes and asks the detector to track the previous text lines. It then either redraws
 * cached results at their new positions or runs a fresh recognition through the subclass's
 * arRecognizeFrame, then translates those results and stores them in GraphicCacheManager for later
 * frames. One CountDownLatch is the shared readiness signal: handleGraphic returns null until it
 * reaches zero, and release waits on it before tearing down the pool, detector and drawer.
 */
package com.evrovan.cameratest;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evrovan.cameratest.bean.OcrResultGroupBuilder;
import com.evrovan.cameratest.bean.OcrResultInforGroup;
import com.evrovan.cameratest.bean.OcrResultInfos;
import com.evrovan.cameratest.draw.DrawManager;
import com.evrovan.cameratest.draw.StaticDrawManager;
import com.evrovan.cameratest.util.BitmapUtils;
import com.evrovan.header.LogUtil;
import com.evrovan.header.TranslateContract;
import com.evrovan.ocr.GraphicFileManager;
import com.evrovan.ocr.IOcrRecog;
import com.evrovan.ocr.OcrDetect;
import com.evrovan.ocr.RecognizeFactory;
import com.evrovan.ocr.SimilarityManager;
import com.evrovan.verify.CertificateManager;
import com.evrovan.verify.VerifyCertificateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Graphic vision manager, process all data and bitmap visions.
 */
public abstract class GraphicManager implements IGraphicHandler {
    private static final String TAG = "GraphicManagers";
    private static final String TAG_SHOOT = "GraphicManagers_Shoot";

    private GraphicManagerListener listener;
    protected OcrDetect ocrDetect;
    protected DrawManager drawManager;
    /**
     * Fixed pool of four threads. The outer init task holds one thread while it waits for the
     * inner initOcr task, so the two need separate workers. The pool is exposed through
     * getThreadPool and shut down in release.
     */
    private ExecutorService initThreadPool = Executors.newFixedThreadPool(4);
    /**
     * Counts down exactly once, when initOcr finishes or throws; a count of zero is what
     * isInitOver reports and what handleGraphic requires before it touches ocrDetect.
     */
    private CountDownLatch initLatch = new CountDownLatch(1);

    protected GraphicCacheManager mGraphicCacheManager;

    protected IMultiTranslate translateCallback;
    protected GraphicHandleConfig mConfig;
    /**
     * Guards init so that repeated calls do nothing; it is never reset, so a released manager
     * cannot be initialised again.
     */
    private boolean isInited = false;
    /**
     * Set by release outside the monitor, so handleGraphic rechecks it between its costly steps.
     */
    private boolean isReleased = false;

    private CertificateManager mCertificateManager;
    /**
     * Start time of the previous handleGraphic call, kept only to log the interval between frames.
     */
    private long preTraceTime;

    GraphicManager(IMultiTranslate callback) {
        this.translateCallback = callback;
    }

    @Override
    public GraphicManagerListener getListener() {
        return listener;
    }

    @Override
    public void setListener(GraphicManagerListener listener) {
        this.listener = listener;
    }

    /**
     * If you need update translate callback, call this method
     * @param translateCallback a callback which implement translate instance
     */
    @Override
    public void setTranslateCallback(final IMultiTranslate translateCallback) {
        this.translateCallback = translateCallback;
    }

    @Override
    public void init(final Context context, final GraphicHandleConfig config) {
        // A second call is ignored even with a different config; the first config stays in use.
        if (isInited) {
            return;
        }
        isInited = true;
        // Started before the fields below are assigned. The background tasks touch only the
        // listener, the pool, the latch and ocrDetect.
        asynchronousInit(context);
        mGraphicCacheManager = new GraphicCacheManager();
        mCertificateManager = new CertificateManager();
        mConfig = config;
        OverlayView overlayView = new OverlayView(context);
        drawManager = new StaticDrawManager(context, overlayView);
    }

    /**
     * Uses two nested pool tasks. The outer one fires onPreInit, submits initOcr as an inner task
     * and blocks on the latch. onPostInit therefore fires only after the detector load ends,
     * whether it succeeded, threw or the wait was interrupted.
     */
    private void asynchronousInit(final Context context) {
        // init ocr detect at start
        initThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPreInit();
                }
                long start = System.currentTimeMillis();
                initThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        try {
                            initOcr(context);
                        } finally {
                            LogUtil.i(TAG, "initOcr: " + (System.currentTimeMillis() - start));
                            // In finally so a throwing initOcr still frees every waiter; if it
                            // throws before assigning ocrDetect, handleGraphic keeps returning
                            // null.
                            initLatch.countDown();
                        }
                    }
                });

                try {
                    initLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (listener != null) {
                        listener.onPostInit();
                    }
                }
                LogUtil.i(TAG, "initTime: " + (System.currentTimeMillis() - start));
            }
        });
    }

    @Override
    public boolean isInitOver() {
        // True once initOcr has ended, successfully or not; stays false forever if init was never
        // called.
        return initLatch.getCount() == 0;
    }

    @Override
    public void deleteModelFile(Context context) {
        GraphicFileManager.deleteModelFile(context);
    }

    @Override
    public void release() {
        // Blocks until a started init ends so teardown cannot run while initOcr is still
        // assigning ocrDetect.
        if (isInited && !isInitOver()) {
            try {
                initLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A second call returns here without touching the pool.
        if (isReleased) {
            return;
        }
        isReleased = true;
        // The pool is stopped before the detector is freed, blocking the caller up to ten seconds,
        // or about twenty if tasks ignore the graceful stop.
        shutDownThreadPool(initThreadPool);
        // Synchronized on the same monitor as handleGraphic, so a frame already in progress
        // finishes before the cache and the native detector are released.
        synchronized (this) {
            if (mGraphicCacheManager != null) {
                mGraphicCacheManager.release();
            }
            if (ocrDetect != null) {
                ocrDetect.releaseOcrDetect();
                ocrDetect = null;
            }
        }
        if (listener !=  null) {
            listener.onPostRelease();
            // Cleared after onPostRelease, so no further callbacks reach the old listener.
            listener = null;
        }
        synchronized (this) {
            drawManager = null;
        }
    }

    @Override
    public ExecutorService getThreadPool() {
        return initThreadPool;
    }

    /**
     * Standard two-phase ExecutorService shutdown: graceful first, then forced, each with a
     * ten-second wait.
     */
    private void shutDownThreadPool(ExecutorService initThreadPool) {
        initThreadPool.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!initThreadPool.awaitTermination(10, TimeUnit.SECONDS)) {
                initThreadPool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!initThreadPool.awaitTermination(10, TimeUnit.SECONDS)) {
                    Log.e(TAG, "Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            initThreadPool.shutdownNow();
        }
    }

    @Override
    @Nullable
    public GraphicResult handleGraphic(Context context, Bitmap bitmap) throws VerifyCertificateException {
        // Path that also renders the overlay into a result bitmap; certificate and runtime
        // exceptions propagate to the caller.
        return handleGraphic(context, true, bitmap, null);
    }

    @Override
    @Nullable
    public GraphicResult handleGraphic(Context context, Bitmap bitmap, OverlayView overlayView)
            throws VerifyCertificateException {
        // Overlay variant: produces no result bitmap and catches every exception, the certificate
        // one included, so callers see null instead.
        GraphicResult result = null;
        try {
            result = handleGraphic(context, false, bitmap, overlayView);
        } catch (Exception e) {
            LogUtil.e(TAG, "handleGraphic exception  was occur");
        }
        return result;
    }

    protected boolean isReleased() {
        // Also true before the detector exists, so the mid-frame checks treat an unloaded detector
        // like a released one.
        return isReleased || ocrDetect == null;
    }

    /**
     * Null means not ready, released, or released during the frame. Otherwise the result carries
     * CLEAR, KEEP or a null verdict. Branches are: skip frame, tracked with lines (redraw cached
     * results), tracked with no lines (clear), untracked (clear, then recognize anew).
     */
    @Nullable
    private synchronized GraphicResult handleGraphic(Context context, boolean isNeedResultBitmap, Bitmap bitmap, OverlayView overlayView)
            throws VerifyCertificateException {
        // refuse to work once the local certificate has expired
        if (CertificateManager.isLocalExpire(context)) {
            LogUtil.e(TAG, "Certificate expire");
            // Checked before readiness, so an expired certificate throws even while init is still
            // running.
            throw VerifyCertificateException.getException(VerifyCertificateException.ERROR_CERTIFICATE_EXPIRE);
        }

        long start = System.currentTimeMillis();
        LogUtil.i(TAG, "Detect interval: " + (System.currentTimeMillis() - preTraceTime));
        // The logged interval runs from the previous call's start to this call's start.
        preTraceTime = start;

        try {
            LogUtil.i("TimeCount", "handleGraphic start ");
            // Any missing piece yields null, e.g. a frame arriving while initOcr is still loading
            // or after release has nulled drawManager.
            if (!isInitOver() || bitmap == null || ocrDetect == null ||
                    mConfig == null || drawManager == null || isReleased) {
                Log.e(TAG, "handle graphic not init right");
                return null;
            }

            if (overlayView != null) {
                // A supplied view replaces the drawer's current one and stays in use for later
                // frames that pass none.
                drawManager.setOverlayView(overlayView);
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Bytes at the bitmap's own size. Width and height are later narrowed to short for the
            // detector, so each must fit in 32767.
            byte[] targetB = BitmapUtils.getByte(bitmap, width, height);
            long resizeTime = System.currentTimeMillis();
            LogUtil.i(TAG, "resize cast: " + (resizeTime - start));
            // The isReleased flag can flip mid-frame because release sets it outside the monitor;
            // each check stops work before the next costly step.
            if (isReleased()) {
                LogUtil.e(TAG, "isReleased Stop handleGraphic before detection");
                return null;
            }

            OcrDetect.OcrDetectRes ocrDetectResult;
            ocrDetectResult = doTrack((short) width, (short) height, targetB);
            OcrDetect.TextLineNative[] textLineList = (ocrDetectResult).textLineNative;
            LogUtil.i(TAG, "detect trace cast: " + (System.currentTimeMillis() - resizeTime));

            GraphicResult graphicResult = new GraphicResult();
            if (isReleased()) {
                // A release during detection still clears the drawn overlay, but the CLEAR result
                // is dropped and null is returned.
                onClearResult(graphicResult);
                LogUtil.e(TAG, "Stop handleGraphic after detection, isReleased: " + isReleased + " isSkip: " + ocrDetectResult.isSkip);
                return null;
            }

            if (ocrDetectResult.isSkip == true) {
                // A skipped frame keeps the current overlay unless something is cached. In that
                // case overlay and cache are cleared and the result says CLEAR; otherwise the
                // verdict stays null.
                if (mGraphicCacheManager.isCacheNotEmpty()) {
                    onClearResult(graphicResult);
                    mGraphicCacheManager.clearCache();
                    LogUtil.e(TAG, "is Skip true and cache not empty, clear draw");
                }
                LogUtil.e(TAG, "is Skip true");
                return graphicResult;
            }

            if (isTackingObject(ocrDetectResult)) { // tracking and stabilization
                // Tracked but no lines found: the overlay is cleared only when the cache has
                // content, and the cache itself is kept.
                if (null == textLineList || textLineList.length <= 0) {
                    if (mGraphicCacheManager.isCacheNotEmpty()) {
                        onClearResult(graphicResult);
                    }
                    LogUtil.e(TAG, "detect frame is null");
                    return graphicResult;
                }

                LogUtil.i(TAG, "trace result：" + ocrDetectResult.isTracked + " frames size:" +
                        textLineList.length);
                onTraceObject(isNeedResultBitmap, width, height, textLineList, bitmap, graphicResult);
            } else {
                // Not tracked: the old overlay is cleared first. onFirstDetect only caches the new
                // results; they are drawn by onTraceObject on a later tracked frame.
                onClearResult(graphicResult);
                onFirstDetect(targetB, bitmap, width, height, graphicResult);
            }

            LogUtil.i(TAG, "handle Graphic success return");
            return graphicResult;
        } finally {
            LogUtil.i(TAG, "total cast: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Overridable hook around the detector's tracking call.
     */
    protected OcrDetect.OcrDetectRes doTrack(short width, short height, byte[] targetB) {
        return ocrDetect.sogouUpdateTrack(targetB, width, height);
    }

    /**
     * Subclass hook that recognizes text on an untracked frame; returning null makes onFirstDetect
     * leave the cache unchanged.
     */
    protected abstract List<OcrResultInfos> arRecognizeFrame(byte[] targetB, Bitmap bitmap,
                                                             int width, int height);

    protected void onTraceObject(boolean isNeedResult, int w, int h, OcrDetect.TextLineNative[] textLineList,
                                 Bitmap bitmap, GraphicResult graphicResult) {
        // True means the lines only jittered: the result reports KEEP and nothing is redrawn, so
        // the previous overlay stays on screen.
        boolean isGraphicStable = mGraphicCacheManager.isFrameShake(textLineList);
        if (isGraphicStable) {
            LogUtil.i(TAG, "is not graphic move but shake, so just return, not draw");
            graphicResult.setSimilarityResult(SimilarityManager.SimilarityResult.KEEP);
            return;
        }

        // Cached results take the new line coordinates before being read back for drawing.
        mGraphicCacheManager.updateOcrCoordinate(textLineList);
        List<OcrResultInfos> resultList = mGraphicCacheManager.getDrawOcrRests();
        if (resultList == null || resultList.size() <= 0) {
            LogUtil.e(TAG, "ocrResList empty, return clear");
            onClearResult(graphicResult);
            return;
        }

        // reTranslate at each frame when language changes
        if (mConfig.isForceUpdateTranslate()) {
            // translateContent resets the force flag, so only the first tracked frame after
            // setTranslateType translates again.
            translateContent(graphicResult, resultList, translateCallback);
        }
        // isFirst false: only results marked keep are drawn.
        drawFrame(false, resultList);
        if (isNeedResult) {
            // Drawn at the frame's size, and only on the handleGraphic path that passes no overlay
            // view.
            graphicResult.setResultBitmap(drawManager.getBitmap(w, h, bitmap));
        }
    }

    protected void onFirstDetect(byte[] targetB, Bitmap bitmap, int width, int height, GraphicResult graphicResult) {
        long recognizeStartTime = System.currentTimeMillis();
        List<OcrResultInfos> recognizeFrame = arRecognizeFrame(targetB, bitmap, width, height);
        long recognizeEndTime = System.currentTimeMillis();

        LogUtil.i(TAG, "recognize cast: " + (recognizeEndTime - recognizeStartTime));

        // On the handleGraphic path the overlay was already cleared, so a null list leaves the
        // screen empty and the old cache in place.
        if (recognizeFrame == null) {
            LogUtil.e(TAG, "onFirstDetect recognize Frame is null");
            return;
        }

        // The drawer adjusts the points first, then OcrResultGroupBuilder builds the list that is
        // translated and cached.
        List<OcrResultInfos> currentResList = processOcrResult(recognizeFrame);
        translateContent(graphicResult, currentResList, translateCallback);
        LogUtil.i(TAG, "translate cast: " + (System.currentTimeMillis() - recognizeEndTime));

        // Stored for the following tracked frames, which update coordinates and draw.
        mGraphicCacheManager.initCacheData(currentResList);
    }

    protected void recycleBit(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    protected boolean isTackingObject(OcrDetect.OcrDetectRes ocrDetectResult) {
        return ocrDetectResult.isTracked;
    }

    protected GraphicResult onClearResult(GraphicResult graphicResult) {
        // drawManager must be non-null here; returns the same result object it was given.
        drawManager.clearDrawCallback();
        graphicResult.setSimilarityResult(SimilarityManager.SimilarityResult.CLEAR);
        return graphicResult;
    }

    private void initOcr(Context context) {
        GraphicFileManager.initDetectFile(context);
        // Assigned before initOcrDetect runs, so if that call throws the field is non-null
        // although loading failed, and the latch still counts down.
        ocrDetect = new OcrDetect();
        ocrDetect.isDebug(0);
        ocrDetect.initOcrDetect(GraphicHandleConfig.INIT_MODEL_MAX_WIDTH, GraphicHandleConfig.INIT_MODEL_MAX_HEIGHT, 3);
    }
    /**
     * 根据翻译的语种类型制造相应的文字识别实例
     * @param translateType 翻译的语种类型
     * @return 识别实例
     * */
    private IOcrRecog makeRecogByTranslateType(int translateType, Context context) {
        IOcrRecog recog = RecognizeFactory.getRecognizeInstance(TranslateContract.getSourceLanguage(translateType));
        recog.init(context);
        return recog;
    }

    /**
     * If you need update translateType, call this method
     * @param translateType  translate类型
     * @param context
     */
    @Override
    public void setTranslateType(int translateType, Context context) {
        // The same type returns early and forces nothing. A new type only flags the config, and
        // the next tracked frame retranslates. mConfig must already be set by init.
        if (translateType == mConfig.getTranslateType()) { return; }
        mConfig.setTranslateType(translateType);
        mConfig.setForceUpdateTranslate(true);
    }

    private OcrDetect.TextLineNative[] detectBitmap(Bitmap rotationBitmap,
                                                    Bitmap rotationCroppedBitmap) {
        int w1 = rotationBitmap.getWidth();
        int h1 = rotationBitmap.getHeight();
        int w2 = rotationCroppedBitmap.getWidth();
        int h2 = rotationCroppedBitmap.getHeight();
        byte[] targetB = BitmapUtils.getByte(rotationBitmap, w1, h1);
        byte[] ssrB = BitmapUtils.getByte(rotationCroppedBitmap, w2, h2);
        OcrDetect.TextLineNative[] textLineNatives = ocrDetect.sogouOCRDetectWithCrop(targetB, ssrB,
                (short) w1, (short) h1, (short) w2, (short) h2);
        return textLineNatives;
    }

    protected List<OcrResultInfos> processOcrResult(@NonNull List<OcrResultInfos> ocrReses) {
        drawManager.resizePoint(ocrReses);
        return new OcrResultGroupBuilder().build(ocrReses);
    }

    private void sortById(List<OcrResultInfos> coodinateUpdate) {
        Collections.sort(coodinateUpdate, new Comparator<OcrResultInfos>() {
            @Override
            public int compare(OcrResultInfos o1, OcrResultInfos o2) {
                // Higher ids sort first.
                return o2.id - o1.id;
            }
        });
    }

    private List<OcrResultInfos> flatResultList(@NonNull List<OcrResultInfos> ocrReses) {
        List<OcrResultInfos> ocrResultInfoses = new ArrayList<>(ocrReses.size());
        for (OcrResultInfos ori : ocrReses) {
            // A group contributes its items and then itself, so it appears alongside its members.
            if (ori instanceof OcrResultInforGroup) {
                ocrResultInfoses.addAll(((OcrResultInforGroup) ori).getItems());
            }
            ocrResultInfoses.add(ori);
        }
        return ocrResultInfoses;
    }

    /**
     *
     * @param isFirst True to draw every result, not only the kept ones
     * @param resultList ocr result
     */
    protected void drawFrame(boolean isFirst, List<OcrResultInfos> resultList) {
        drawManager.clearDrawCallback(false);
        LogUtil.i(TAG, "drawFrame, size: " + resultList.size());
        // Fixed at 1 and passed unchanged to each text draw.
        float scaleFactor = 1;
        // 绘制背景色及背景境框
        drawBackGround(isFirst, resultList);
        // 绘制结果文字
        drawText(isFirst, scaleFactor, resultList);
        drawManager.forceDraw();
    }

    private void drawBackGround(boolean isFirst, List<OcrResultInfos> resultList) {
        // A null or empty list draws nothing; drawText likewise tolerates a null list.
        if (resultList == null || resultList.size() < 1) {return ;}
        for (OcrResultInfos OcrResLiveData : resultList) {
            if (OcrResLiveData.isKeep() || isFirst) {
                drawManager.drawOverlayBackGround(OcrResLiveData);
            }
        }
    }

    private void drawText(boolean isFirst, float scaleFactor, List<OcrResultInfos> resultList) {
        for (int i = 0; resultList != null && i < resultList.size(); i++) {
            OcrResultInfos OcrResLiveData = resultList.get(i);
            if (OcrResLiveData.isKeep() || isFirst) {
                drawManager.drawOverlayText(scaleFactor, OcrResLiveData);
            }
        }
    }

    protected final void translateContent(GraphicResult graphicResult,
                                 List<OcrResultInfos> resultList,
                                 IMultiTranslate translateCallback) {
        // Cleared at entry, even when the list is null or translation fails, so a failed
        // retranslate is not retried on the next frame.
        mConfig.setForceUpdateTranslate(false);
        LogUtil.i(TAG, "translateContent begin");
        if (resultList == null) {
            return;
        }

        // Translate Content to correspond Language
        String[] translatedContent = null;
        int resultCount = resultList.size();
        if (resultCount > 0) {
            String[] originStr = new String[resultCount];
            for (int i = 0; i < resultCount; i++) {
                OcrResultInfos ocrResultInfos = resultList.get(i);
                // Null entries or null content become empty strings, so the array keeps one slot
                // per result, aligned by index.
                String originContent = ocrResultInfos == null || ocrResultInfos.getContent() == null ? "" : resultList.get(i).getContent();
                originStr[i] = originContent;
            }
            graphicResult.setOriginalStrings(Arrays.asList(originStr));
            if (translateCallback != null) {
                // Runs synchronously inside the synchronized frame handling, so its latency adds
                // directly to each frame.
                translatedContent = translateCallback.translate(originStr);
                // A null or empty answer leaves destStrings at its previous value, an empty list
                // by default.
                if (translatedContent != null && translatedContent.length > 0) {
                    graphicResult.setDestStrings(Arrays.asList(translatedContent));
                }
            } else {
                LogUtil.e(TAG, "translate callback is null,");
            }
        }

        // An empty result list also ends here, since no translation is requested for it.
        if (translatedContent == null) {
            LogUtil.e(TAG, "Translated content is null");
            return;
        }
        for (int i = 0; i < resultCount; i++) {
            // Short answers are padded: with 3 results and 2 translations, the third result gets
            // an empty string.
            resultList.get(i).setTranslateText((i < translatedContent.length && translatedContent[i] != null) ?
                    translatedContent[i] : "");
        }
        LogUtil.i("TimeCount", "Translate normal return");
    }
}
