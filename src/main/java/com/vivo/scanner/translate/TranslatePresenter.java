/*
 * Operations the translate screen calls; they mirror TranslateAction but take no callbacks.
 */
package com.vivo.scanner.translate;

import android.graphics.Bitmap;

import com.evrovan.cameratest.OverlayView;

public interface TranslatePresenter {
    void init(int translateType);
    void setTranslateType(int translateType);
    void handleBitmap(Bitmap bitmap, OverlayView overlayView);
    void release();
    void bindService();
    void unbindService();
}
