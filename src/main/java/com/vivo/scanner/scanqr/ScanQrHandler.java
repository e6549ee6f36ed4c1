/*
 * Runs barcode recognition and result dispatch on a background HandlerThread. Album pictures and
 * live multi-code scans are both posted to that thread. A low-quality JPEG copy of the barcode
 * bitmap is stored in a Bundle, and the result goes to the first ResultHandler in an ordered chain
 * whose canHandle accepts it. The chain is built once from scanType and shares one
 * RuleFileRepository, whose update flag callers set through setRuleFlag. release must be called
 * when done to drop pending work and stop the thread.
 */
package com.vivo.scanner.scanqr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.alipay.mobile.mascanengine.impl.MaScanEngineServiceImpl;
import com.vivo.scanner.common.StringPair;
import com.vivo.scanner.scanqr.handler.AliPayResultHandler;
import com.vivo.scanner.scanqr.handler.EasyShareResultHandler;
import com.vivo.scanner.scanqr.handler.EmailResultHandler;
import com.vivo.scanner.scanqr.handler.ExpressResultHandler;
import com.vivo.scanner.scanqr.handler.MobikeResultHandler;
import com.vivo.scanner.scanqr.handler.NotWifiQrHandler;
import com.vivo.scanner.scanqr.handler.ProductResultHandler;
import com.vivo.scanner.scanqr.handler.ResultHandler;
import com.vivo.scanner.scanqr.handler.ScanListener;
import com.vivo.scanner.scanqr.handler.TextOrUrlResultHandler;
import com.vivo.scanner.scanqr.handler.UnrecognizedResultHandler;
import com.vivo.scanner.scanqr.handler.VHomeResultHandler;
import com.vivo.scanner.scanqr.handler.WeChatResultHandler;
import com.vivo.scanner.scanqr.handler.WifiResultHandler;
import com.vivo.scanner.scanqr.qrRule.RuleFileRepository;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.BitmapUtil;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.MediaPathResolver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫码结果后续分析
 */

public class ScanQrHandler {
    private Activity activity;
    private Handler handler;
    /**
     * Owns the looper behind handler, so recognition, bitmap compression and ResultHandler.process
     * all run off the calling thread.
     */
    private HandlerThread backgroundThread;
    /**
     * Order is priority: findHandler returns the first entry whose canHandle is true, so a handler
     * added earlier takes results before later ones see them.
     */
    private List<ResultHandler> handlers;
    private int scanType;
    private RuleFileRepository rule;

    /**
     * The thread starts immediately, so every instance must later be paired with release.
     */
    public ScanQrHandler(Activity activity, int scanType) {
        this.activity = activity;
        this.scanType = scanType;
        rule = new RuleFileRepository();
        backgroundThread = new HandlerThread("Scan-Background",
                Process.THREAD_PRIORITY_BACKGROUND);
        backgroundThread.start();
        handler = new Handler(backgroundThread.getLooper());
        initHandlers();
    }

    private void initHandlers() {
        handlers = new ArrayList<>();
        handlers.add(new UnrecognizedResultHandler());
        // Type 201 gets only the unrecognized and Wi-Fi handlers; every other type gets the full
        // chain ending with TextOrUrlResultHandler.
        if (scanType == 201) {
            handlers.add(new WifiResultHandler());
            handlers.add(new NotWifiQrHandler());
        } else {
            handlers.add(new WeChatResultHandler(rule));
            handlers.add(new WifiResultHandler());
            handlers.add(new ExpressResultHandler());
            handlers.add(new MobikeResultHandler(rule));

            //扫描产品信息查询
            handlers.add(new ProductResultHandler());
            handlers.add(new EmailResultHandler());
            handlers.add(new AliPayResultHandler(rule));
            handlers.add(new EasyShareResultHandler());
            //vhome跳转
            handlers.add(new VHomeResultHandler());
            handlers.add(new TextOrUrlResultHandler());
        }
    }

    public void release() {
        // Dropping all queued posts first means quitSafely stops the looper without running album
        // or multi-result jobs that have not started yet.
        handler.removeCallbacksAndMessages(null);
        backgroundThread.quitSafely();
    }

    public void setRuleFlag(boolean ruleFlag) {
        rule.requestRuleUpdate(ruleFlag);
    }


    public void recognizeFromAlbum(Intent intent, ScanListener listener) {
        handler.post(() -> processIntent(intent, listener));
    }

    /**
     * Each failure path still dispatches with a null result and null extra, so the chain runs and
     * the listener is attached to whichever handler accepts null.
     */
    private void processIntent(Intent intent, ScanListener listener) {
        if (intent == null) {
            Logger.error("ScanQrHandler", "get pic path failed!");
            dispatchResult(null, null, listener);
            return;
        }
        StringPair mediaInfo = MediaPathResolver.getMediaFileInfo(intent);
        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.getValue())) {
            dispatchResult(null, null, listener);
            return;
        }
        // The 600x600 scaled bitmap is only for the stored JPEG preview; the scan engine decodes
        // from the file path itself.
        Bitmap mediaBitmap = BitmapUtil.decodeScaledBitmap(mediaInfo.getValue(),
                600, 600);
        if (null == mediaBitmap) {
            dispatchResult(null, null, listener);
            return;
        }

        Logger.debug("ScanQrHandler", "recognizedFromAlbum: start");
        MaScanResult maScanResult = new MaScanEngineServiceImpl().process(mediaInfo.getValue());
        if (null == maScanResult) {
            dispatchResult(null, null, listener);
            return;
        }
        Logger.debug("ScanQrHandler", maScanResult.type.toString());
        Bundle extra = new Bundle();
        extra.putBoolean("decodePhoto", true);
        saveBarcodeBitmap(mediaBitmap, extra);
        dispatchResult(maScanResult, extra, listener);
    }

    public void handleMultiResult(MultiMaScanResult result, Bitmap bitmap,
                                  ScanListener listener) {
        handler.post(() -> {
            Bundle extra = new Bundle();
            saveBarcodeBitmap(bitmap, extra);
            // Only the first decoded result is used, so the array must hold at least one entry.
            // The bitmap is recycled by saveBarcodeBitmap and must not be reused by the caller.
            dispatchResult(result.maScanResults[0], extra, listener);
        });
    }

    private ResultHandler findHandler(Activity activity, MaScanResult result) {
        if (result != null) {
            Logger.debug("ScanQrHandler", "ScanResult:" + result.text + " " + result.type);
        }
        for (ResultHandler handler : handlers) {
            if (handler.canHandle(activity, result)) {
                return handler;
            }
        }
        // Reached only when no chained handler accepts the result; a fresh instance is made, and
        // dispatchResult attaches the listener to it.
        return new TextOrUrlResultHandler();
    }

    private void dispatchResult(MaScanResult result, Bundle extra,
                                ScanListener resultListener) {

        ResultHandler handler = findHandler(activity, result);
        handler.setListener(resultListener);
        handler.process(activity, result, extra);
    }

    /**
     * Compresses at JPEG quality 20 to keep the Bundle small, then recycles the source bitmap, so
     * callers must not touch it afterwards.
     */
    private void saveBarcodeBitmap(Bitmap barcode, Bundle extra) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        barcode.compress(Bitmap.CompressFormat.JPEG, 20, out);
        extra.putByteArray("barcode_bitmap", out.toByteArray());
        barcode.recycle();
        AppUtils.closeQuietly(out);
    }
}
