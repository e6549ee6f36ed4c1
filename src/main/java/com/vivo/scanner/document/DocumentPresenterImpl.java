/*
 * Connects a DocumentView to a ChooseStyleActionImpl that it creates itself. Each presenter method
 * forwards the bitmap to the matching action, with a callback that maps the outcome onto view
 * calls. Only enhancement and recognition show a loading indicator, and both of their callbacks
 * hide it before showing the result or the error. Results are cast to the type each operation
 * produces: Bitmap for binarize and enhanceAuto, OCRContent for recognize, and text via toString
 * for saveImage.
 */
package com.vivo.scanner.document;

import android.content.Context;
import android.graphics.Bitmap;

import com.vivo.scanner.common.OCRContent;
import com.vivo.scanner.common.ResultCallback;
import com.vivo.scanner.util.Logger;

public class DocumentPresenterImpl implements DocumentPresenter {

    private ChooseStyleAction action;
    private DocumentView view;

    public DocumentPresenterImpl(DocumentView view, Context context) {
        this.view = view;
        action = new ChooseStyleActionImpl(context);
    }

    @Override
    public void binarize(Bitmap bitmap) {
        action.binarize(bitmap, new ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                // The cast relies on the action passing a Bitmap for binarize; any other type
                // throws ClassCastException here.
                view.showBitmap((Bitmap) result);
            }

            @Override
            public void onMessage(String message) {
                view.showMessage(message);
            }
        });
    }

    @Override
    public void enhanceAuto(Bitmap bitmap) {
        view.showLoading();
        action.autoEnhance(bitmap, new ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                view.hideLoading();
                view.showEnhancedBitmap((Bitmap) result);
            }

            @Override
            public void onMessage(String message) {
                view.hideLoading();
                view.showMessage(message);
            }
        });
    }

    @Override
    public void saveImage(Bitmap bitmap, boolean showImagePath) {
        action.saveImage(bitmap, showImagePath, new ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                // For saving, success and failure both appear as plain messages. The success text
                // is the saved result string or the save tip, depending on showImagePath.
                view.showMessage(result.toString());
            }

            @Override
            public void onMessage(String message) {
                view.showMessage(message);
            }
        });
    }

    @Override
    public void recognize(Bitmap bitmap) {
        view.showLoading();
        action.recognize(bitmap, new ResultCallback() {
            @Override
            public <T> void onResult(T result) {
                // The indicator shown before the action call is hidden on both paths.
                view.hideLoading();
                Logger.debug("danger", "recognizeDocument： " + result.toString());
                view.showOcrResult(((OCRContent) result));
            }

            @Override
            public void onMessage(String message) {
                view.hideLoading();
                // Recognition failures go to showError, while the other operations use
                // showMessage.
                view.showError(message);
            }
        });
    }

    @Override
    public void cancelTasks() {
        action.cancelTasks();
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
