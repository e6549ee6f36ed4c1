/*
 * Stand-in for the Alipay camera scan service's camera handler (outside code that no registry
 * serves): opens android.hardware.Camera, starts its preview in the service's display once the
 * display's surface is there, and closes it, telling each step to the BQCScanCallback on the
 * main thread.
 */
package com.alipay.mobile.bqcscanservice;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.alipay.mobile.bqcscanservice.impl.MPaasScanServiceImpl;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class CameraHandler {
    private static long lastId;

    private final Handler main = new Handler(Looper.getMainLooper());
    private MPaasScanServiceImpl service;
    private BQCScanCallback callback;
    private long parametersId;

    public CameraHandler(MPaasScanServiceImpl service) {
        this.service = service;
    }

    /** Takes the callback; its parameters are set at once (onParametersSetted). */
    public void init(Context context, BQCScanCallback scanCallback) {
        callback = scanCallback;
        parametersId = ++lastId;
        final long id = parametersId;
        main.post(() -> {
            if (callback != null) {
                callback.onParametersSetted(id);
            }
        });
    }

    public void setBqcScanService(BQCScanService scanService) {
        service = (MPaasScanServiceImpl) scanService;
    }

    /** Opens the back camera; key_continuous_focus_model asks for continuous focus. */
    public void configAndOpenCamera(Map<String, Object> params) {
        main.post(() -> open(params));
    }

    private void open(Map<String, Object> params) {
        if (service == null || callback == null || service.camera != null) {
            return;
        }
        Camera camera;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            callback.onError(new BQCScanError(BQCScanError.ErrorType.CameraOpenError,
                    "Fail to connect to camera service"));
            return;
        }
        if (params != null && params.containsKey("key_continuous_focus_model")) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        }
        service.camera = camera;
        callback.onCameraOpened();
        TextureView display = service.display;
        if (display.isAvailable()) {
            callback.onSurfaceAvaliable();
        } else {
            display.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    if (callback != null) {
                        callback.onSurfaceAvaliable();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    /** The display's surface is there: the preview starts in it and frames go to the service. */
    public void onSurfaceViewAvailable() {
        Camera camera = service == null ? null : service.camera;
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(service.display.getSurfaceTexture());
        } catch (IOException e) {
            callback.onError(new BQCScanError(BQCScanError.ErrorType.CameraPreviewError, e.getMessage()));
            return;
        }
        camera.setDisplayOrientation(90);
        // taken pictures come upright too, as the portrait preview shows them
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(90);
        camera.setParameters(parameters);
        camera.setPreviewCallback(service::onPreviewFrame);
        camera.startPreview();
        callback.onCameraReady();
    }

    public void closeCamera() {
        main.post(this::close);
    }

    private void close() {
        Camera camera = service == null ? null : service.camera;
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        service.camera = null;
        if (callback != null) {
            callback.onCameraClose();
        }
    }

    /** Ends the handler that init gave this id: the camera closes at once and no callback follows. */
    public void release(long id) {
        if (id == parametersId) {
            close();
            callback = null;
        }
    }
}
