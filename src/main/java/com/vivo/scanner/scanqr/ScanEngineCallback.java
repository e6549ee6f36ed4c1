/*
 * Scan engine events: an analysis hook given the ScanControl, and a multi-code result with its
 * bitmap.
 */
package com.vivo.scanner.scanqr;

import android.graphics.Bitmap;

import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.vivo.scanner.camera.ScanControl;

public interface ScanEngineCallback {

    void onAnalysis(ScanControl control);

    void onMultiResult(MultiMaScanResult result, Bitmap bitmap);

}
