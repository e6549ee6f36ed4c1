/*
 * Runs the scan screen: it owns the camera controller, a light-sensor torch helper and a
 * still-device timer, and turns the view's lifecycle and button calls into camera actions for the
 * current mode from ComponentController. The camera and sensors open only when the screen is
 * resumed and the active flag from setAuthNetPermission is on. They close on pause. After the
 * current mode accepts a picked image, the next resume skips opening and the next pause skips
 * closing. When the timer reports the device idle and the network flag is set, StableListener runs
 * the action chosen by the current mode's preview mode. Camera results come back through
 * captureCallback to the current mode.
 */
package com.vivo.scanner.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.vivo.scanner.camera.CameraController;
import com.vivo.scanner.camera.ScanCamera;
import com.vivo.scanner.camera.ScanControl;
import com.vivo.scanner.common.RotationDetector;
import com.vivo.scanner.scanqr.ScanEngineCallback;
import com.vivo.scanner.translate.TranslateFragment;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;

public class ScanPresenter implements ScanController {

  private static final String TAG = "g";
  /**
   * Extra key under which showHelp passes the current mode id; SettingsMainFragment reads it back
   * as its source and uses 101 when it is absent.
   */
  public static String settingsFromExtra = "enter_settings_from";

  private ScanView view;

  private TorchController torchController;

  private RotationDetector stableTimer;

  private CameraController cameraController;

  private Context context;

  /**
   * Guards openCameraAndSensor and closeCameraAndSensor so each one acts once per open/close
   * cycle.
   */
  private boolean cameraOpened = false;
  private boolean resumed = false;
  /**
   * Set by setAuthNetPermission; while it is false nothing opens and the still watch does not run.
   */
  private boolean active = false;
  /**
   * Set by setNetworkAvailable; StableListener does nothing while it is false.
   */
  private boolean networkOk = false;
  /**
   * Set by capturePreview; interceptBackPressed reports it until the next resume or until a null
   * captured bitmap arrives.
   */
  private boolean capturing = false;
  /**
   * True after the current mode accepted a picked image, so the following resume and pause leave
   * the camera alone once.
   */
  private boolean hasPickedImage;
  private ComponentController fragmentHost;

  ScanPresenter(ScanView view, Context context, ComponentController fragmentHost) {
    this.view = view;
    this.context = context;
    this.fragmentHost = fragmentHost;
    // captureCallback is a field initializer, so it already holds its listener when the
    // constructor body runs.
    cameraController = new ScanCamera(context, captureCallback);
    torchController = new TorchController();
    stableTimer = new RotationDetector(context);
    // Once the device has been idle for 2000 ms, StableListener fires. onModeSwitched later
    // replaces this delay with the new component's getTimestamp().
    stableTimer.setIdleCallback(new StableListener(), 2000L);
  }

  @Override
  public void init() {
    cameraController.initPreview(view.getPreviewTexture());
    cameraController.setTextureCover(view.getPreviewCover());
  }

  @Override
  public void onResume() {
    resumed = true;
    if (!hasPickedImage) {
      openCameraAndSensor();
    }
    // Every resume clears any in-flight preview capture, because interceptBackPressed must not report a
    // capture from before the pause.
    capturing = false;
    view.endAction();
  }

  @Override
  public void onPause() {
    resumed = false;
    // A handled pick skips closing once and clears the flag, so the next pause closes normally.
    if (!hasPickedImage) {
      closeCameraAndSensor();
    } else {
      hasPickedImage = false;
    }
  }

  @Override
  public void onStop() {
    cameraController.reset();
  }

  @Override
  public void onDestroy() {
    cameraController.release();
  }

  @Override
  public void choosePhoto() {
    view.beginAction();
    // The mode is reset before the gallery opens; request code 2 is the code handleActivityResult
    // checks.
    fragmentHost.getCurrentModel().reset();
    // The result value differs for each action: "0" here, "1" in capturePreview and "2" in
    // showHelp.
    ReportParams.reportResult(fragmentHost.getCurrentModel().getModelId(), "0");
    Intent intent = new Intent("com.vivo.gallery.ACTION_PICK");
    intent.setType("image/*");
    if (AppUtils.canResolveIntent(context, intent)) {
      view.startActivityForResult(intent, 2);
    } else {
      Logger.error(TAG, "No Activity found to handle Intent");
      // Without a gallery app, the action begun above ends at once, so beginAction stays balanced.
      view.endAction();
    }
  }

  @Override
  public void showHelp() {
    view.beginAction();
    ReportParams.reportResult(fragmentHost.getCurrentModel().getModelId(), "2");
    Intent intent = new Intent(context, SettingsActivity.class);
    intent.putExtra(settingsFromExtra, fragmentHost.getCurrentModel().getModelId());
    view.startActivity(intent);
  }

  @Override
  public void setAuthNetPermission(boolean value) {
    // The flag is stored before opening and cleared after closing, because openCameraAndSensor and
    // the stable-watch helpers read it.
    if (value) {
      active = value;
      openCameraAndSensor();
    } else {
      closeCameraAndSensor();
      active = value;
    }
    // Every mode, not only the current one, gets the new flag through setLoading.
    for (ModeComponent model : fragmentHost.getModels()) {
      model.setLoading(value);
    }
  }

  @Override
  public void setNetworkAvailable(boolean value) {
    networkOk = value;
    ModeComponent model = fragmentHost.getCurrentModel();
    if (model != null) {
      // Only the current mode is told; in BaseScanFragment this sets userVisible and starts or
      // stops the bubbles.
      model.setTouchLocked(value);
    }
  }

  @Override
  public void onModeSwitched(ModeComponent from, ModeComponent to) {
    // The new mode's getStatus becomes the camera zoom type.
    cameraController.setZoomType(to.getStatus());

    // Restarting the still timer makes the new mode wait a full delay before its first idle
    // action.
    restartScanning();
    if (to.isActive()) {
      startStableWatch();
    } else {
      stopStableWatch();
    }
    setStableDelay(to.getTimestamp());
    if (from != null) {
      view.isSensorEnabled();
    }
  }

  @Override
  public void onFingerMove(float value) {
    cameraController.zoomBy(value);
  }

  @Override
  public void toggleTorch() {
    torchController.onUserToggle();
  }

  @Override
  public boolean handleActivityResult(int request, int result, Intent data) {
    // A cancelled or failed result returns false and leaves hasPickedImage as it was.
    if (result != Activity.RESULT_OK) {
      return false;
    }
    hasPickedImage = false;
    if (request == 2) {
      // Only the gallery request (2, from choosePhoto) goes to the mode, which returns whether it
      // took the image.
      hasPickedImage = fragmentHost.getCurrentModel().onPickResult(data);
    }
    // If the mode did not take the image, the action begun in choosePhoto ends here.
    if (!hasPickedImage) {
      view.endAction();
    }
    return true;
  }

  @Override
  public void takePicture() {
    view.beginAction();
    cameraController.takePicture();
  }

  @Override
  public void capturePreview() {
    // A busy preview drops the request before any action starts or any report is sent.
    if (view.isPreviewBusy()) {
      Logger.debug(TAG, "don't handle capturePreview");
      return;
    }
    // Set before the frame is requested, so a back press during the capture is intercepted.
    capturing = true;
    view.beginAction();
    cameraController.captureFrame();
    view.showCaptureFeedback();
    ReportParams.reportResult(fragmentHost.getCurrentModel().getModelId(), "1");
  }

  @Override
  public void setResultListener(ScanEngineCallback callback) {
    if (!(cameraController instanceof ScanControl)) {
      // Only a camera controller that is also a ScanControl can take the result listener; any
      // other kind throws.
      throw new RuntimeException("should use scan camera");
    }
    ((ScanControl) cameraController).setResultListener(callback);
  }

  @Override
  public void restartScanning() {
    stableTimer.resetStillTimer();
  }

  public void setStableDelay(long value) {
    stableTimer.setIdleTimeout(value);
  }

  private void openCameraAndSensor() {
    // All three conditions must hold. For example, a resume while active is false opens nothing,
    // and a later setAuthNetPermission(true) then opens the camera.
    if (cameraOpened || !resumed || !active) {
      return;
    }
    Logger.debug(TAG, "open camera and sensor");
    cameraController.openCamera();
    torchController.registerLightSensor();
    // The still watch starts only when the current mode is active.
    if (fragmentHost.getCurrentModel().isActive()) {
      startStableWatch();
    }
    cameraOpened = true;
  }

  private void closeCameraAndSensor() {
    if (!cameraOpened) {
      return;
    }

    Logger.debug(TAG, "close camera and sensor");
    // The torch is switched off through the camera before the camera closes, and the camera
    // controls are disabled after the light sensor stops.
    torchController.setTorch(false, false);
    cameraController.closeCamera();
    torchController.unregisterLightSensor();
    torchController.applyTorch(false);
    stopStableWatch();
    cameraOpened = false;
  }

  private void startStableWatch() {
    // Runs only while active and resumed; starting the timer calls release on every mode, and
    // stopStableWatch calls start on every mode.
    if (!active || !resumed) {
      return;
    }
    stableTimer.start();
    for (ModeComponent model : fragmentHost.getModels()) {
      model.release();
    }
  }

  private void stopStableWatch() {
    // Unlike startStableWatch, this ignores resumed, so it also runs from closeCameraAndSensor
    // during a pause.
    if (!active) {
      return;
    }
    stableTimer.stop();
    for (ModeComponent model : fragmentHost.getModels()) {
      model.start();
    }
  }

  @Override
  public boolean interceptBackPressed() {
    return capturing;
  }

  private class StableListener implements RotationDetector.IdleCallback {
  @Override
  public void onIdle() {
      // Idle actions need the network flag from setNetworkAvailable.
      if (!networkOk) {
        Logger.debug(TAG, "net work not ok when onStable() called");
        return;
      }
      ModeComponent modeComponent = fragmentHost.getCurrentModel();
      // The current mode's getPreviewMode picks the action; the BaseScanFragment default of -1
      // does nothing.
      final int action = modeComponent.getPreviewMode();
      switch (action) {
        case 0:
          Logger.debug(TAG, "onStable, take picture");
          takePicture();
          break;
        case 1:
          Logger.debug(TAG, "onStable, capture preview");
          capturePreview();
          break;
        case 2:
          Logger.debug(TAG, "onStable, call translate action");
          // Mode 2 neither takes a picture nor captures a frame: feedback shows only if the mode
          // reports isReady, inside a begin/end pair.
          view.beginAction();
          if (modeComponent.isReady()) {
            view.showCaptureFeedback();
          }
          view.endAction();
          break;
        case -1:
          Logger.debug(TAG, "current model not support stable action");
          break;
        default:
          Logger.debug(TAG, "unknown support stable action value: " + action);
          break;
      }
    }
  }

  private class TorchController {

    private SensorManager sensorManager;
    private Sensor lightSensor;
    private SensorEventListener lightListener;
    /**
     * Records whether lightListener is registered, so register and unregister each act once.
     */
    private boolean torchOn;

    private TorchController() {
      sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      // Without a sensor service, the sensor and the listener stay null.
      if (sensorManager == null) {
        Logger.debug(TAG, "TorchController: mSensorManager is null");
        return;
      }

      lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
      lightListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
          // Readings are ignored until the camera reports ready.
          if (!cameraController.isCameraReady()) {
            return;
          }
          float lum = event.values[0];
          // The two thresholds leave a gap. Above 100 the torch switch is turned off unless the
          // torch is lit, and below 50 it is turned on except in TranslateFragment. A reading of
          // 70 changes nothing, so values that wobble between 50 and 100 leave the switch as it
          // is.
          if (view.isTorchSwitchOn()) {
            if (lum > 100 && !view.isTorchOn()) {
              Logger.debug(TAG, "dismiss torch switch, value is " + lum);
              applyTorch(false);
            }
          } else {
            if (lum < 50) {
              if (!(fragmentHost.getCurrentModel() instanceof TranslateFragment)) {
                Logger.debug(TAG, "show torch switch, value is " + lum);
                applyTorch(true);
              }
            }
          }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
      };
    }

    private void registerLightSensor() {
      if (!torchOn) {
        sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        torchOn = true;
      }
    }

    private void unregisterLightSensor() {
      if (torchOn) {
        sensorManager.unregisterListener(lightListener, lightSensor);
        torchOn = false;
      }
    }

    private void onUserToggle() {
      boolean currentOn = view.isTorchOn();
      boolean toSet = !currentOn;
      Logger.debug(TAG, "user switch touch " + toSet);
      setTorch(toSet, false);
    }

    private void setTorch(boolean requestOn, boolean isAuto) {
      // A request that matches the view's current torch state is ignored, so there is no repeated
      // camera call or log event.
      if (view.isTorchOn() == requestOn) {
        return;
      }
      // isAuto changes only the logged event, and every caller in this class passes false.
      cameraController.setTorch(requestOn);
      if (requestOn) {
        view.showTorchOn();
      } else {
        view.showTorchOff();
      }
      logTorchEvent(isAuto);
    }

    private void applyTorch(boolean enable) {
      // Does nothing when the view's torch switch already matches the request.
      if (view.isTorchSwitchOn() == enable) {
        return;
      }
      if (enable) {
        view.enableCameraControls();
      } else {
        view.disableCameraControls();
      }
    }

    private void logTorchEvent(boolean isAuto) {
      // An on event carries op_st (1 auto, 0 user) and on_off_st 0; an off event carries only
      // on_off_st 1.
      if (view.isTorchOn()) {
        DataCollector.getInstance().traceEvent("001|007|01|039",
                ReportParams.fromParam(), ReportParams.peSeParam(fragmentHost.getCurrentModel().getModelId()),
                new DataCollector.EventParam("op_st", isAuto ? "1" : "0"),
                new DataCollector.EventParam("on_off_st", "0"));
      } else {
        DataCollector.getInstance().traceEvent("001|007|01|039",
                ReportParams.fromParam(), ReportParams.peSeParam(fragmentHost.getCurrentModel().getModelId()),
                new DataCollector.EventParam("on_off_st", "1"));
      }
    }

  }

  private CameraController.CameraListener captureCallback = new CameraController.CameraListener() {
    @Override
    public void onCameraOpened() {

    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onPictureTaken(byte[] data) {
      // The JPEG goes to the current mode, which in BaseScanFragment is decoded and scaled to the
      // screen size.
      fragmentHost.getCurrentModel().onFrameCaptured(data);
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
      if (bitmap == null || bitmap.isRecycled()) {
        // No crop screen opens, so no pause and resume clears the flag.
        capturing = false;
        return;
      }
      // A valid frame goes to the current mode, and capturing stays set until the next resume.
      fragmentHost.getCurrentModel().onBitmapCaptured(bitmap);
    }
  };
}
