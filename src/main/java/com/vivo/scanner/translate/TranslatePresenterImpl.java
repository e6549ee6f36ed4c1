/*
 * Connects a TranslateView to an ARTranslateAction that it builds from the given Context. Each
 * call is forwarded to the action. For init and setTranslateType, the presenter only logs the
 * callback outcome. For handleBitmap, the callback turns a result into view.showResult and any
 * message into view.showError. release, bindService and unbindService pass straight through, so
 * the view's owner decides when they run.
 */
package com.vivo.scanner.translate;

import android.content.Context;
import android.graphics.Bitmap;

import com.evrovan.cameratest.GraphicResult;
import com.evrovan.cameratest.OverlayView;
import com.vivo.scanner.common.ResultCallback;
import com.vivo.scanner.util.Logger;

public class TranslatePresenterImpl implements TranslatePresenter {

    private TranslateView view;
    private TranslateAction action;

    public TranslatePresenterImpl(TranslateView view, Context context) {
        this.view = view;
        action = new ARTranslateAction(context);
    }

    @Override
    public void init(int translateType) {
        action.init(translateType, new ResultCallback() {
            @Override
            public <T> void onResult(T t) {
                Logger.debug("TranslatePresenterImpl", "init->init success");
            }

            @Override
            public void onMessage(String msg) {
                Logger.debug("TranslatePresenterImpl", "init->init error: " + msg);
            }
        });
    }

    @Override
    public void setTranslateType(int translateType) {
        action.setTranslateType(translateType, new ResultCallback() {
            // A successful switch needs no view update; only failures are logged.
            @Override
            public <T> void onResult(T t) {

            }

            @Override
            public void onMessage(String msg) {
                Logger.debug("TranslatePresenterImpl", "fail to setTranslateType: " + msg);
            }
        });
    }

    @Override
    public void handleBitmap(Bitmap bitmap, OverlayView overlayView) {
        action.handleBitmap(bitmap, overlayView, new ResultCallback() {
            @Override
            public <T> void onResult(T t) {
                // The cast holds because ARTranslateAction reports handleBitmap success only with
                // a GraphicResult.
                GraphicResult result = (GraphicResult) t;
                view.showResult(result);
            }

            @Override
            public void onMessage(String msg) {
                view.showError(msg);
            }
        });
    }

    @Override
    public void release() {
        action.release();
    }

    @Override
    public void bindService() {
        action.bindService();
    }

    @Override
    public void unbindService() {
        action.unbindService();
    }
}
