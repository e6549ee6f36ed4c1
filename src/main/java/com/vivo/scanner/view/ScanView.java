package com.vivo.scanner.view;

import android.content.Intent;
import android.view.TextureView;
import android.widget.TextView;

import com.vivo.scanner.common.IntentModeParser;
import com.vivo.scanner.widget.FlashPointLayout;
import com.vivo.scanner.widget.TextureCover;

/**
 * View side of the scan screen. BaseScanFragment takes its host activity as this interface when
 * the activity implements it.
 */
public interface ScanView extends ScanModeCallback {

  TextureView getPreviewTexture();

  TextureCover getPreviewCover();

  TextView getTitleView();

  FlashPointLayout getFlashPoint();

  boolean isSensorEnabled();

  boolean isTorchOn();

  boolean isTorchSwitchOn();

  boolean isPreviewBusy();

  /**
   * beginAction and endAction bracket a capture, pick or settings action started by ScanPresenter.
   */
  void beginAction();

  void endAction();

  void disableCameraControls();

  void enableCameraControls();

  void showTorchOn();

  void showTorchOff();

  void showCaptureFeedback();

  void switchFragment(BaseScanFragment from, BaseScanFragment to);

  void startActivityForResult(Intent i, int id);

  void startActivity(Intent intent);

  IntentModeParser getSettingsAccess();

  /** The live modes start and stop the bubbles over the preview through this name. */
  default FlashPointLayout getController() {
    return getFlashPoint();
  }

  /** The preview, whose getBitmap() is the current camera frame. */
  default TextureView getCurrentFrame() {
    return getPreviewTexture();
  }

  /** The mode the screen was opened with (the intent's mode). */
  default IntentModeParser getModeInfo() {
    return getSettingsAccess();
  }
}
