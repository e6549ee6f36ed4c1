/*
 * Runs online recognition for camera frames and feeds the results into local tracking and drawing.
 * arRecognizeFrame builds an OnlineBitmapConfig from the frame and mConfig, sends it through the
 * AROnlineEngine, wraps each returned line as a RemoteOcrResultInfos and resets the ocrDetect
 * tracker with their corner coordinates, or with null when nothing usable came back. onTraceObject
 * handles tracked frames: it skips shaking frames, updates the cached coordinates and redraws,
 * translating first when forced. setContext must be called before recognition, and release clears
 * the context so later recognition calls return null.
 */
package com.evrovan.cameratest;

import android.content.Context;
import android.graphics.Bitmap;

import com.evrovan.cameratest.bean.OcrResultInfos;
import com.evrovan.cameratest.bean.RemoteOcrResultInfos;
import com.evrovan.cameratest.online.AROnlineEngine;
import com.evrovan.photo_online.utils.ListUtils;
import com.evrovan.header.LogUtil;
import com.evrovan.ocr.OcrDetect;
import com.evrovan.ocr.SimilarityManager;
import com.evrovan.photo_online.bean.OcrBean;
import com.evrovan.photo_online.bean.OnlineBitmapConfig;

import java.util.ArrayList;
import java.util.List;

class OnlineGraphicManager extends GraphicManager {
    private static final String TAG = "GraphicManagers";
    /**
     * One engine instance per manager, reused for every recognition call.
     */
    private final AROnlineEngine engine = new AROnlineEngine();
    private Context context;

    OnlineGraphicManager(IMultiTranslate translateCallback) {
        super(translateCallback);
    }

    /**
     * Returns this so it can be chained after the constructor; without a context arRecognizeFrame
     * returns null for every frame.
     */
    public OnlineGraphicManager setContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    protected void onTraceObject(boolean ocrSucc, int width, int height, OcrDetect.TextLineNative[] tlns, Bitmap bitmap, GraphicResult result) {
        //是否为镜头晃动.
        if (mGraphicCacheManager.isFrameShake(tlns)) {
            LogUtil.i(TAG, "is not graphic move but shake, so just return, not draw");
            // The result is marked KEEP and the method returns before updateOcrCoordinate and
            // drawFrame run.
            result.setSimilarityResult(SimilarityManager.SimilarityResult.KEEP);
            return;
        }

        // Coordinates are updated before getDrawOcrRests, so the list is read after this frame's
        // tracked positions are applied.
        mGraphicCacheManager.updateOcrCoordinate(tlns);
        List<OcrResultInfos> ocrResult = mGraphicCacheManager.getDrawOcrRests();
        if (ocrResult != null && ocrResult.size() > 0) {
            //处理翻译和涂抹效果.
            if (mConfig.isForceUpdateTranslate()) {
                translateContent(result, ocrResult, translateCallback);
            }

            // The frame is drawn whether or not OCR succeeded, but a result bitmap is rendered
            // only when ocrSucc is true.
            drawFrame(false, ocrResult);
            if (ocrSucc)
                result.setResultBitmap(drawManager.getBitmap(width, height, bitmap));
        } else {
            LogUtil.e(TAG, "ocrResList empty, return clear");
            onClearResult(result);
        }
    }

    @Override
    protected List<OcrResultInfos> arRecognizeFrame(final byte[] frameData, Bitmap bitmap, final int width, final int height) {
        LogUtil.i(TAG, "recognizeFrame online");
        // Checked first, so a missing context returns null without resetting the tracker.
        if (context == null) {
            LogUtil.e(TAG, "context is null");
            return null;
        }

        OnlineBitmapConfig onlineBitmapConfig = new OnlineBitmapConfig();
        onlineBitmapConfig.bitmap = bitmap;
        onlineBitmapConfig.width = width;
        onlineBitmapConfig.height = height;
        onlineBitmapConfig.onlyNeedText = false;
        onlineBitmapConfig.fromLoc = mConfig.getFrom();
        setRemoteTranslateType(onlineBitmapConfig, mConfig.getTranslateType());
        OcrBean ocrBean = null;
        try {
            // Any exception from the engine is only printed and leaves ocrBean null, so it is
            // handled like an empty response below.
            ocrBean = engine.transformBitmap(context, onlineBitmapConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once isReleased() reports true after the engine call, the frame is dropped without
        // touching ocrDetect.
        if (isReleased()) {
            return null;
        }

        // A null bean and an empty or unsuccessful result are handled alike: the tracker is reset
        // with null coordinates and null is returned.
        if (ocrBean == null) {
            LogUtil.e(TAG, "online recognize ocrBean null ");
            ocrDetect.sogouResetTrack(frameData, (short) width, (short) height, null);
            return null;
        }

        List<OcrBean.ResultBean> result = ocrBean.getResult();
        if (ListUtils.isEmpty(result) || !ocrBean.isSuccess()) {
            LogUtil.e(TAG, "online recognize ocrBean.Result null ");
            ocrDetect.sogouResetTrack(frameData, (short) width, (short) height, null);
            return null;
        }

        LogUtil.i(TAG, "online recognize ocrBean getResult size: " + result.size());
        List<OcrResultInfos> ocrResultInfosList = new ArrayList<>();

        // One row of 8 ints per returned entry, indexed like the server list; the same index i
        // goes to RemoteOcrResultInfos, so the returned list can be shorter than the array when
        // entries are null.
        int coordinates[][] = new int[result.size()][8];
        for (int i = 0; i < result.size(); i++) {
            OcrBean.ResultBean resultBean = result.get(i);
            if (resultBean == null)
                continue;

            RemoteOcrResultInfos ocrResultInfos = new RemoteOcrResultInfos(i, resultBean);
            ocrResultInfosList.add(ocrResultInfos);
            coordinates[i] = ocrResultInfos.getNativeFrame().coordinates;
        }

        //重置跟踪区域.
        LogUtil.i(TAG, "sogouResetTrack");
        // Tracking restarts from this frame's data and the coordinates of every wrapped line.
        ocrDetect.sogouResetTrack(frameData, (short) width, (short) height, coordinates);

        return ocrResultInfosList;
    }

    /**
     * Maps translateType 0 to 5 onto three language pairs, each in both directions with zh-CHS;
     * any other value falls back to the same pair as 1 (zh-CHS to en).
     */
    private void setRemoteTranslateType(OnlineBitmapConfig config, int translateType){
        switch (translateType) {
            case 0:
                config.fromLan = "en";
                config.toLan = "zh-CHS";
                break;
            case 1:
                config.fromLan = "zh-CHS";
                config.toLan = "en";
                break;
            case 2:
                config.fromLan = "ja";
                config.toLan = "zh-CHS";
                break;
            case 3:
                config.fromLan = "zh-CHS";
                config.toLan = "ja";
                break;
            case 4:
                config.fromLan = "ko";
                config.toLan = "zh-CHS";
                break;
            case 5:
                config.fromLan = "zh-CHS";
                config.toLan = "ko";
                break;
            default:
                config.fromLan = "zh-CHS";
                config.toLan = "en";
                break;

        }
    }

    @Override
    public void release() {
        super.release();
        // Cleared after super.release(), so arRecognizeFrame returns null from then on.
        context = null;
    }

}
