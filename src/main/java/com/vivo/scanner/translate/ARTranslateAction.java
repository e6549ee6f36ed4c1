/*
 * Bridges the scanner's translate screen to a camera graphic handler and an NMT frame from
 * AISdkManager. The constructor asks GraphicManagerFactory for a handler, passing itself in as the
 * IMultiTranslate. init and setTranslateType store the language-pair index in translateType,
 * forward it to the handler, and translate later passes the same index to the NMT frame.
 * handleBitmap runs the handler on a frame only when the network is available. Each branch of
 * init, setTranslateType and handleBitmap reports through one callback call: onResult on success,
 * or onMessage with a short text otherwise.
 */
package com.vivo.scanner.translate;

import android.content.Context;
import android.graphics.Bitmap;

import com.evrovan.cameratest.GraphicHandleConfig;
import com.evrovan.cameratest.GraphicManagerFactory;
import com.evrovan.cameratest.GraphicResult;
import com.evrovan.cameratest.IGraphicHandler;
import com.evrovan.cameratest.IMultiTranslate;
import com.evrovan.cameratest.OverlayView;
import com.evrovan.verify.VerifyCertificateException;
import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.ir.IRFrame;
import com.vivo.aisdk.nmt.NmtFrame;
import com.vivo.scanner.common.ResultCallback;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.NetworkUtils2;

public class ARTranslateAction implements IMultiTranslate, TranslateAction {

    /**
     * Null when the factory returned none; every method except translate, bindService and
     * unbindService checks it first.
     */
    private IGraphicHandler handler;
    private Context context;
    /**
     * Language-pair index shared by init, setTranslateType and translate; it stays zero until init
     * or setTranslateType sets it.
     */
    private int translateType;

    private NmtFrame nmtFrame;

    public ARTranslateAction(Context context) {
        this.context = context;
        handler = GraphicManagerFactory.getGraphicManager(context, this);
        nmtFrame = (NmtFrame) AISdkManager.useNmt();
    }

    @Override
    public String[] translate(String[] translated) {
        if (translated == null || translated.length == 0) {
            Logger.debug("ARTranslateAction", "strings is null");
            return null;
        }
        Logger.debug("ARTranslateAction", "enter translate");
        Logger.debug("ARTranslateAction", "translateType: " + translateType);
        Logger.debug("ARTranslateAction", "translate->translate before: " + translated[0]);
        String[] finalResult = nmtFrame.translate(translated, translateType, 5000L, null);
        if (finalResult != null && finalResult.length > 0) {
            Logger.debug("ARTranslateAction", "result is not null");
            return finalResult;
        }

        return null;
    }

    @Override
    public void init(int translateType, ResultCallback callback) {
        this.translateType = translateType;
        if (handler == null) {
            Logger.debug("ARTranslateAction", "init->handler is null");
            callback.onMessage("handler is null");
        } else {

            GraphicHandleConfig config = new GraphicHandleConfig();
            config.setTranslateType(translateType);
            config.setFrom("scan");
            handler.init(context, config);
            callback.onResult(null);
        }
    }

    @Override
    public void setTranslateType(int translateType, ResultCallback callback) {
        this.translateType = translateType;
        if (handler == null) {
            Logger.debug("ARTranslateAction", "setTranslateType->handler is null");
            callback.onMessage("handler is null");
        } else {
            Logger.debug("ARTranslateAction", "translate type: " + translateType);
            handler.setTranslateType(translateType, context);
            callback.onResult(null);
        }
    }


    @Override
    public void handleBitmap(Bitmap bitmap, OverlayView overlayView, ResultCallback callback) {
        if (handler == null) {
            Logger.debug("ARTranslateAction", "handleBitmapFromCamera->handler is null");
            callback.onMessage("handler is null");
        } else {
            // Frames are rejected before they reach the handler when there is no network, and the
            // caller gets "no network".
            if (NetworkUtils2.isNetworkAvailable()) {
                try {
                    GraphicResult result = handler.handleGraphic(context, bitmap, overlayView);
                    if (result != null) {
                        callback.onResult(result);
                    } else {
                        callback.onMessage("no result");
                    }
                } catch (VerifyCertificateException e) {
                    callback.onMessage("exception");
                    e.printStackTrace();
                }
            } else {
                callback.onMessage("no network");
            }

        }
    }

    @Override
    public void release() {
        if (handler != null) {
            handler.release();
        }
        if (nmtFrame != null) {
            nmtFrame.clearTasks();
        }
    }

    @Override
    public void bindService() {
        IRFrame.bindService();
    }

    @Override
    public void unbindService() {
        IRFrame.unbindService();
    }
}
