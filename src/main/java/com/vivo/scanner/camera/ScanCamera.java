/*
 * Drives a preview on a TextureView through a scan service's camera handler, runs a multi-code
 * scan engine on the frames, and reports camera events to a CameraListener. initPreview builds the
 * service and registers BqcCallback; onParametersSetted then registers the "MA" engine and runs
 * any open that was waiting. openCamera configures and opens the camera, and onCameraReady fetches
 * the Camera, resizes the preview and reapplies the stored scan region, scan flag and zoom type. A
 * state field and a single pendingTask, changed under the object lock, serialize open and close so
 * that only the latest request waits for the current transition. Scan results go to the result
 * listener together with a crop of the preview bitmap.
 */
package com.vivo.scanner.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Size;
import android.view.TextureView;
import android.view.ViewGroup;

import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.BQCScanError;
import com.alipay.mobile.bqcscanservice.BQCScanService;
import com.alipay.mobile.bqcscanservice.impl.MPaasScanServiceImpl;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.alipay.mobile.mascanengine.impl.MaScanEngineServiceImpl;
import com.vivo.scanner.R;
import com.vivo.scanner.scanqr.ScanEngineCallback;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ScanUtils;
import com.vivo.scanner.widget.TextureCover;

import java.util.ArrayList;
import java.util.Arrays;

public class ScanCamera implements CameraController, ScanControl {

    private final String TAG = "ScanCamera";

    private BQCScanService scanService;
    private BQCScanCallback bqcCallback;
    private MaScanCallback maCallback;
    private Camera.PictureCallback pictureCallback;

    private CameraListener cameraListener;
    private ScanEngineCallback resultListener;

    private TextureView previewView;
    private TextureCover textureCover;
    /**
     * Static copy read by ScanControl.getOverlayView; it is assigned together with textureCover,
     * so the last instance given a cover is the one exposed.
     */
    static TextureCover cover;
    private Handler mainHandler;
    private Context context;

    /**
     * Set by initPreview and cleared by release; most public methods return early while it is
     * false.
     */
    private boolean initialized;
    /**
     * True from onCameraReady until a close starts; it gates every use of the camera object and
     * the preview size.
     */
    private boolean cameraReady;
    /**
     * Requested flag, kept even before the camera is ready so onCameraReady can replay it.
     */
    private boolean scanEnabled;
    /**
     * Stored in view coordinates, without the crop offsets, so it can be replayed on every open.
     */
    private Rect scanRegion;

    // Camera lifecycle states
    private final int stateClosed = 0;
    private final int stateOpened = 1;
    private final int stateClosing = 2;
    private final int stateOpening = 3;
    /**
     * Moves from Closed to Opening in openCamera, to Opened in onCameraOpened, to Closing in
     * closeCamera, and back to Closed in onCameraClose. onError can also force it to Closed.
     */
    private int state = stateClosed;

    // Device models that get continuous focus
    private ArrayList<String> whiteList;

    /**
     * -1 means no type requested; setZoomType ignores negatives, so the replay in onCameraReady
     * does nothing until a type is set.
     */
    private int zoomType = -1;
    /**
     * Last zoom value applied; onCameraClose resets it to -1 so the first applyZoom after a reopen
     * is not skipped as a repeat.
     */
    private int currentZoom = -1;
    // Open/close request deferred until the current transition finishes
    private Runnable pendingTask;

    private Camera camera;
    /**
     * Id received in onParametersSetted and handed back to the camera handler on release.
     */
    private long parametersId;
    private ArrayMap<String, Object> cameraParams;
    /**
     * Opening waits until the service reports its parameters; openCamera queues itself while this
     * is false.
     */
    private boolean parametersReady;

    /**
     * Pixels by which the enlarged preview overflows the screen on each side; view-space rects are
     * shifted by these before use.
     */
    private int offsetX, offsetY;

    /**
     * The main-looper handler carries the deferred open and close tasks and the preview resize.
     */
    public ScanCamera(Context context, CameraListener cameraListener) {
        this.context = context;
        this.cameraListener = cameraListener;
        mainHandler = new Handler(Looper.getMainLooper());
        whiteList = new ArrayList<>(Arrays.asList(
                context.getResources().getStringArray(R.array.white_list)));
    }

    /**
     * Must run before openCamera; the camera still opens only after onParametersSetted arrives on
     * the registered callback.
     */
    @Override
    public void initPreview(TextureView previewView) {
        // Repeat calls are ignored until release clears the flag.
        if (initialized) {
            return;
        }

        this.previewView = previewView;

        scanService = new MPaasScanServiceImpl();
        scanService.serviceInit();
        bqcCallback = new BqcCallback();
        scanService.getCameraHandler()
                .init(context.getApplicationContext(), bqcCallback);
        maCallback = new MaResultCallback();
        pictureCallback = new PictureCallbackImpl();

        initialized = true;
    }

    @Override
    public void setTextureCover(TextureCover textureCover) {
        // Sets the instance field and the static one shared with ScanControl.
        this.textureCover = cover = textureCover;
    }

    /**
     * Posted tasks are removed first so a deferred open or close does not fire against the
     * torn-down service; state, pending task and zoom type are reset so a later initPreview starts
     * over.
     */
    @Override
    public synchronized void release() {
        if (!initialized) {
            return;
        }
        Logger.debug(TAG, "releaseCamera");
        mainHandler.removeCallbacksAndMessages(null);
        scanService.getCameraHandler().release(parametersId);
        scanService.getCameraHandler().setBqcScanService(null);
        Bundle bundle = new Bundle();
        bundle.putBoolean("camera_handler_quit_safely", true);
        scanService.serviceOut(bundle);
        scanService = null;
        state = stateClosed;
        pendingTask = null;
        zoomType = -1;
        parametersReady = false;
        initialized = false;
    }

    /**
     * Adds the continuous-focus key only when the exact Build.MODEL string is in the white list;
     * for brand "B" and model "M" the value is "B/M;".
     */
    private void configAndOpen() {
        cameraParams = new ArrayMap<>();
        String brand = Build.BRAND;
        String model = Build.MODEL;
        Logger.debug(TAG, model);
        if (whiteList.contains(model)) {
            cameraParams.put("key_continuous_focus_model", brand + "/" + model + ";");
        }
        scanService.getCameraHandler().configAndOpenCamera(cameraParams);
    }

    /**
     * Open path: closed with the service present and parameters ready opens now; closing or
     * parameters not ready queues a retry; already opening cancels any queued close.
     */
    @Override
    public synchronized void openCamera() {
        textureCover.show();
        // Drops an open or close already posted from onCameraOpened or onCameraClose so it cannot
        // override this newer request.
        mainHandler.removeCallbacksAndMessages(null);

        if (state == stateClosed && scanService != null && parametersReady) {
            scanService.setDisplay(previewView);
            configAndOpen();
            state = stateOpening;
            Logger.debug(TAG, "open camera");
            return;
        }

        if (state == stateClosing || !parametersReady) {
            Logger.debug(TAG, "open camera but find is closing or not init finish, wait ..." + parametersReady);
            // Only one task is kept; a later open or close request overwrites it, so the most
            // recent request wins. It runs from onParametersSetted or is posted after
            // onCameraClose.
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            };
            return;
        }

        if (state == stateOpening) {
            Logger.debug(TAG, "open camera but find is opening");
            // An open is already under way, so a close queued earlier is cancelled.
            pendingTask = null;
        }
    }

    /**
     * Mirrors openCamera: opened starts closing now, opening queues a close for after
     * onCameraOpened, closing cancels a queued open.
     */
    @Override
    public synchronized void closeCamera() {
        mainHandler.removeCallbacksAndMessages(null);

        if (state == stateOpened) {
            state = stateClosing;
            // Cleared before the handler closes so the zoom, picture and scan-region calls stop
            // using the camera at once.
            cameraReady = false;
            camera = null;
            scanService.getCameraHandler().closeCamera();
            // Hands the cover the current preview bitmap, taken while the view still holds the
            // last frame.
            textureCover.show(previewView.getBitmap());
            Logger.debug(TAG, "close camera");
            return;
        }

        if (state == stateOpening) {
            Logger.debug(TAG, "close camera but find is opening, wait opening finish");
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    closeCamera();
                }
            };
            return;
        }

        if (state == stateClosing) {
            Logger.debug(TAG, "close camera but find is closing");
            pendingTask = null;
        }
    }

    /**
     * Runs on each onParametersSetted; registers the engine under "MA" with maCallback and selects
     * that scan type.
     */
    private void registerScanEngine() {
        scanService.regScanEngine("MA", new MaScanEngineServiceImpl().getEngineClazz(), maCallback);
        scanService.setScanType("MA");
    }

    @Override
    public void takePicture() {
        // camera is assigned only in onCameraReady, so both flags are required; exceptions from
        // the Camera call are printed, not rethrown.
        if (!initialized  || !cameraReady) {
            return;
        }

        try {
            camera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                }
            }, null, pictureCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void captureFrame() {
        // Reads the view contents directly, with no readiness check.
        cameraListener.onBitmapCaptured(previewView.getBitmap());
    }

    @Override
    public boolean setTorch(boolean on) {
        // Returns the service's torch state after the request, so the caller learns whether it
        // took effect; false before initPreview.
        if (initialized) {
            scanService.setTorch(on);
            return scanService.isTorchOn();
        }
        return false;
    }

    @Override
    public boolean isCameraReady() {
        return initialized && cameraReady;
    }

    @Override
    public void setResultListener(ScanEngineCallback callback) {
        // The listener is handed this object at once so it can steer region and scanning.
        resultListener = callback;
        callback.onAnalysis(this);
    }

    @Override
    public void setScanRegion(Rect rect) {
        if (rect == null) {
            return;
        }

        if (scanRegion == null) {
            // One Rect is reused and the caller's rect copied into it, so later changes by the
            // caller do not affect it.
            scanRegion = new Rect();
        }
        scanRegion.set(rect);

        if (!initialized || !cameraReady) {
            return;
        }

        int width = previewView.getWidth();
        int height = previewView.getHeight();

        // Zero size means the view is not laid out yet, so the region is only stored.
        if (width == 0 || height == 0) {
            return;
        }

        // Shifts a copy so the stored region stays in view coordinates and the offsets are not
        // added twice on replay; ScanUtils maps it against the camera and view size.
        Rect offsetRect = new Rect(scanRegion);
        offsetRect.offset(offsetX, offsetY);
        Rect scanRect = ScanUtils
                .calculateScanRect(camera, width, height, offsetRect);
        scanService.setScanRegion(scanRect);
    }

    @Override
    public void setScanEnabled(boolean isEnabled) {
        scanEnabled = isEnabled;
        // The service is called only when the requested flag differs from its current one.
        if (!initialized || !cameraReady
                || scanService.isScanEnable() == scanEnabled) {
            return;
        }

        Logger.debug(TAG, "set scan enable: " + scanEnabled);
        scanService.setScanEnable(scanEnabled);
    }

    /**
     * Type 1 zooms to a tenth of the maximum, e.g. max 60 gives 6; every other non-negative type
     * resets to 0. Negative types are ignored and do not replace the stored type.
     */
    @Override
    public void setZoomType(int type) {
        if (type < 0) {
            return;
        }
        zoomType = type;

        if (!initialized || !cameraReady) {
            return;
        }
        Logger.debug(TAG, "set zoom type: " + type);
        int zoomValue = 0;

        switch (type) {
            case 1:
                Camera.Parameters params = camera.getParameters();
                // The cast truncates, so a maximum below 10 gives 0.
                zoomValue = (int) (params.getMaxZoom() * 0.1);
                break;

            default:
                break;
        }

        applyZoom(zoomValue);
    }

    /**
     * The scale is a fraction of the maximum zoom added to the current value: current 10, max 40,
     * scale 0.25 gives 20, and a negative scale zooms out. Truncation can swallow small steps: 10
     * + 40 × 0.02 = 10.8 becomes 10, and the method returns.
     */
    @Override
    public void zoomBy(float scale) {
        if (!initialized || camera == null) {
            return;
        }

        try {
            Camera.Parameters params = camera.getParameters();
            int maxZoom = params.getMaxZoom();
            int currentValue = params.getZoom();
            int nextValue = (int) (currentValue + maxZoom * scale);

            if (nextValue == currentValue) {
                return;
            }

            applyZoom(nextValue);
        } catch (Exception e) {
            Logger.error(TAG, "changePreviewZoom failed " + e.getMessage());
        }
    }

    /**
     * Clamps into 0..maxZoom, e.g. 50 with max 40 sets 40; the same value as the last applied one
     * is skipped.
     */
    private void applyZoom(int zoom) {
        if (zoom == currentZoom || !initialized || camera == null) {
            return;
        }

        try {
            Camera.Parameters params = camera.getParameters();
            int maxZoom = params.getMaxZoom();
            currentZoom = Math.max(Math.min(zoom, maxZoom), 0);
            params.setZoom(currentZoom);
            camera.setParameters(params);
            Logger.debug(TAG, "setZoom " + currentZoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Scales the preview view to cover the screen and records the crop offsets
    private void adjustPreviewSize() {
        if (camera == null) {
            return;
        }

        // Posted to the main thread because it changes view layout; if the camera is no longer
        // open when it runs, nothing changes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != stateOpened) {
                    return;
                }
                Size screenSize = DisplayUtil.getRealScreenSize(context);
                int screenWidth = screenSize.getWidth();
                int screenHeight = screenSize.getHeight();
                try {
                    Camera.Size previewSize = camera.getParameters().getPreviewSize();
                    // Preview sizes are landscape, so height over width is the portrait
                    // width-to-height ratio.
                    float previewRatio = (float) (previewSize.height) / previewSize.width;
                    ViewGroup.LayoutParams params = previewView.getLayoutParams();
                    // Preview 1920x1080 gives ratio 0.5625; on a 1080x2400 screen (0.45) the view
                    // becomes 1350x2400 and offsetX is 135. A narrower preview instead fills the
                    // width and overflows vertically.
                    if (previewRatio > (float) (screenWidth) / screenHeight) {
                        params.height = screenHeight;
                        offsetY = 0;
                        params.width = (int) (params.height * previewRatio);
                        offsetX = (params.width - screenWidth) / 2;
                    } else {
                        params.width = screenWidth;
                        offsetX = 0;
                        params.height = (int) (params.width / previewRatio);
                        offsetY = (params.height - screenHeight) / 2;
                    }
                    Logger.debug(TAG, "set texture, width is " + params.width + ", height is " + params.height);
                } catch (Exception e) {
                    Logger.error(TAG, "resize textureview filed!");
                }
                previewView.requestLayout();
            }
        });
    }

    @Override
    public void reset() {
    }

    private class MaResultCallback implements MaScanCallback {

        @Override
        public void onResultMa(MultiMaScanResult result) {
            // Results arriving while the camera is not open are dropped.
            if (state != stateOpened) {
                return;
            }

            // Needs a scan region set beforehand. It crops the view bitmap with the region
            // shifted by the crop offsets.
            Rect top = new Rect(scanRegion);
            top.offset(offsetX, offsetY);
            Bitmap source = previewView.getBitmap();
            // The crop uses the shifted region on the view bitmap; the full bitmap is recycled
            // once the crop is made.
            Bitmap bitmap = Bitmap.createBitmap(source, top.left, top.top, top.width(), top.height());
            source.recycle();
            resultListener.onMultiResult(result, bitmap);
        }
    }

    private class BqcCallback implements BQCScanCallback {

        @Override
        public void onParametersSetted(long id) {
            Logger.debug(TAG, "onParametersSetted: " + id);
            parametersReady = true;
            parametersId = id;
            registerScanEngine();
            if (pendingTask != null) {
                pendingTask.run();
                pendingTask = null;
            }
        }

        @Override
        public void onCameraOpened() {
            Logger.debug(TAG, "onCameraOpened");
            synchronized (ScanCamera.this) {
                state = stateOpened;

                if (pendingTask != null) {
                    // The deferred close is posted after 50 ms instead of running inside this
                    // callback. It is cleared under the lock, so openCamera and closeCamera see a
                    // consistent task.
                    mainHandler.postDelayed(pendingTask, 50);
                    pendingTask = null;
                }
            }

            if (textureCover.isShowing()) {
                Logger.debug(TAG, "onCameraOpened ,show TextureCover");
            }
            cameraListener.onCameraOpened();
        }

        @Override
        public void onSurfaceAvaliable() {
            Logger.debug(TAG, "onSurfaceAvaliable");
            if (!initialized) {
                return;
            }
            // Tells the camera handler that the preview surface now exists.
            scanService.getCameraHandler().onSurfaceViewAvailable();
        }

        @Override
        public void onCameraReady() {
            Logger.debug(TAG, "onCameraReady");
            camera = scanService.getCamera();
            cameraReady = true;
            adjustPreviewSize();
            setScanRegion(scanRegion);
            setScanEnabled(scanEnabled);
            setZoomType(zoomType);
            textureCover.hide();
        }

        @Override
        public void onPreviewFrameShow() {
            Logger.debug(TAG, "onPreviewFrameShow");
        }

        @Override
        public void onCameraClose() {
            Logger.debug(TAG, "onCameraClose");
            synchronized (ScanCamera.this) {
                state = stateClosed;
                if (pendingTask != null) {
                    // Any task pending here was queued while closing, so it is an open request.
                    mainHandler.postDelayed(pendingTask, 50);
                    pendingTask = null;
                }
            }
            // Cleared after the lock is released; currentZoom is reset so the next applyZoom is
            // not skipped as a repeat.
            cameraReady = false;
            camera = null;
            currentZoom = -1;
            cameraListener.onCameraClosed();
        }

        @Override
        public void onError(BQCScanError bqcScanError) {
            Logger.debug(TAG, "onError:" + bqcScanError.msg + " " + bqcScanError.type);
            if (bqcScanError.msg.equalsIgnoreCase("Fail to connect to camera service")) {
                scanService.getCameraHandler().closeCamera();
                state = stateClosed;
            }
        }

        @Override
        public void onOuterEnvDetected(boolean bigBrightness) {
        }

        @Override
        public void onCameraAutoFocus(boolean success) {
        }
    }

    private class PictureCallbackImpl implements Camera.PictureCallback {

        /**
         * Registered as the JPEG callback in takePicture, so data holds the encoded image.
         */
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            cameraListener.onPictureTaken(data);
        }

    }
}
