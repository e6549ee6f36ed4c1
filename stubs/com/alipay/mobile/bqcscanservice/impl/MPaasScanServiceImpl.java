/*
 * Stand-in for the Alipay camera scan service (outside code that no registry serves), over
 * android.hardware.Camera: the camera handler opens and closes the camera; while scanning is
 * enabled, each preview frame goes (one at a time, on a worker thread) to the registered frame
 * engine of the scan type, on the scan region, and the codes it finds go to the engine's
 * callback on the main thread. The torch is the camera's flash in torch mode.
 */
package com.alipay.mobile.bqcscanservice.impl;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.alipay.mobile.bqcscanservice.BQCScanService;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.alipay.mobile.mascanengine.impl.MaScanEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MPaasScanServiceImpl implements BQCScanService {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, MaScanEngine> engines = new HashMap<>();
    private final Map<String, MaScanCallback> callbacks = new HashMap<>();
    private CameraHandler cameraHandler;
    private ExecutorService decoder;
    /** Set by the camera handler while the camera is open. */
    public Camera camera;
    public TextureView display;
    private String scanType;
    private Rect region;
    private volatile boolean scanEnable;
    private volatile boolean decoding;
    private boolean torchOn;

    @Override
    public void serviceInit() {
        cameraHandler = new CameraHandler(this);
        decoder = Executors.newSingleThreadExecutor();
    }

    @Override
    public void serviceOut(Bundle bundle) {
        if (bundle != null && bundle.getBoolean("camera_handler_quit_safely")) {
            decoder.shutdown();
        } else {
            decoder.shutdownNow();
        }
        engines.clear();
        callbacks.clear();
    }

    @Override
    public CameraHandler getCameraHandler() {
        return cameraHandler;
    }

    @Override
    public void setDisplay(TextureView view) {
        display = view;
    }

    @Override
    public void regScanEngine(String name, Class<?> engineClass, MaScanCallback callback) {
        try {
            engines.put(name, (MaScanEngine) engineClass.getDeclaredConstructor().newInstance());
            callbacks.put(name, callback);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void setScanType(String name) {
        scanType = name;
    }

    @Override
    public void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        torchOn = on;
    }

    @Override
    public boolean isTorchOn() {
        return camera != null && torchOn;
    }

    @Override
    public void setScanRegion(Rect rect) {
        region = rect == null ? null
                : new Rect(rect.left, rect.top, rect.left + rect.right, rect.top + rect.bottom);
    }

    @Override
    public boolean isScanEnable() {
        return scanEnable;
    }

    @Override
    public void setScanEnable(boolean enable) {
        scanEnable = enable;
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    /** A preview frame (NV21) from the camera; dropped while the previous one is decoded. */
    public void onPreviewFrame(byte[] frame, Camera source) {
        MaScanEngine engine = engines.get(scanType);
        MaScanCallback callback = callbacks.get(scanType);
        if (!scanEnable || engine == null || decoding || frame == null || decoder.isShutdown()) {
            return;
        }
        Camera.Size size = source.getParameters().getPreviewSize();
        final Rect area = region == null ? null : new Rect(region);
        decoding = true;
        decoder.execute(() -> {
            try {
                MultiMaScanResult found = engine.process(frame, size.width, size.height, area);
                if (found != null) {
                    main.post(() -> {
                        if (scanEnable) {
                            callback.onResultMa(found);
                        }
                    });
                }
            } finally {
                decoding = false;
            }
        });
    }
}
