package com.vivo.scanner.camera;

import android.graphics.Rect;
import android.view.View;

import com.vivo.scanner.scanqr.ScanEngineCallback;

/**
 * Sets which area of the preview is scanned and where decoded results are delivered.
 */
public interface ScanControl {
    void setScanRegion(Rect rect);

    void setResultListener(ScanEngineCallback callback);

    void setScanEnabled(boolean isEnabled);

    /** The cover lying over the scan camera's preview (ScanCamera's TextureCover). */
    static View getOverlayView() {
        return ScanCamera.cover;
    }
}
