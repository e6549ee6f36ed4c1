/*
 * Stand-in for the Alipay camera scan service (outside code that no registry serves): the members
 * the app calls. MPaasScanServiceImpl does the work over android.hardware.Camera.
 */
package com.alipay.mobile.bqcscanservice;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;

import com.alipay.mobile.mascanengine.MaScanCallback;

public interface BQCScanService {
    void serviceInit();

    void serviceOut(Bundle bundle);

    CameraHandler getCameraHandler();

    /** The view the camera preview is shown in. */
    void setDisplay(TextureView view);

    /** Registers a frame engine (a class with a no-argument constructor) under a name. */
    void regScanEngine(String name, Class<?> engineClass, MaScanCallback callback);

    /** Runs the engine registered under this name on the preview frames. */
    void setScanType(String name);

    void setTorch(boolean on);

    boolean isTorchOn();

    /** The scanned part of a frame: left and top in frame pixels, right and bottom as width and height. */
    void setScanRegion(Rect region);

    boolean isScanEnable();

    void setScanEnable(boolean enable);

    Camera getCamera();
}
