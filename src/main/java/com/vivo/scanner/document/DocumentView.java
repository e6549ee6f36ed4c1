/*
 * Callbacks the presenter drives: show bitmaps or OCR results, show messages or errors, and toggle
 * a loading indicator.
 */
package com.vivo.scanner.document;

import android.graphics.Bitmap;

import com.vivo.scanner.common.OCRContent;

public interface DocumentView {

    void showBitmap(Bitmap bitmap);

    void showEnhancedBitmap(Bitmap bitmap);

    void showOcrResult(OCRContent ocrContent);

    void showMessage(String content);

    void showError(String content);

    void showLoading();

    void hideLoading();
}
