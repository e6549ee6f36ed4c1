/*
 * Document operations (grayscale, enhancement, saving, OCR) that report through a ResultCallback,
 * plus task cancelling and service binding.
 */
package com.vivo.scanner.document;

import android.graphics.Bitmap;

import com.vivo.scanner.common.ResultCallback;

public interface ChooseStyleAction {

    void binarize(Bitmap bitmap, ResultCallback listener);

    void autoEnhance(Bitmap bitmap, ResultCallback listener);

    void saveImage(Bitmap bitmap, boolean showImagePath, ResultCallback listener);

    void recognize(Bitmap bitmap, ResultCallback listener);

    void cancelTasks();

    void bindService();

    void unbindService();
}
