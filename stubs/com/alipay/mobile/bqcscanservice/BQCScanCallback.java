/*
 * Stand-in for the Alipay camera scan service's callback (outside code that no registry serves):
 * the service tells its user of the camera's steps and errors through it.
 */
package com.alipay.mobile.bqcscanservice;

public interface BQCScanCallback {
    void onParametersSetted(long id);

    void onCameraOpened();

    void onSurfaceAvaliable();

    void onCameraReady();

    void onPreviewFrameShow();

    void onCameraClose();

    void onError(BQCScanError error);

    void onOuterEnvDetected(boolean bigBrightness);

    void onCameraAutoFocus(boolean success);
}
