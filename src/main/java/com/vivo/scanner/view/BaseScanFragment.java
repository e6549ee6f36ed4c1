/*
 * Base for the scanner's camera modes: each mode is a support Fragment in a ScanView activity, and
 * ScanPresenter drives it through the ModeComponent methods. Resume, pause and show/hide callbacks
 * all lead to startPreview and stopPreview. Those methods turn on or off an orientation listener,
 * built only for modes that ask for it, and start or stop the host's flash-point bubbles.
 * Subclasses override the defaults for preview mode, status, scan type and idle delay. The
 * presenter reads these to choose the zoom, the action taken when the device is still, and how
 * long it waits.
 */
package com.vivo.scanner.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.OrientationEventListener;

import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.util.ScreenSize;

public abstract class BaseScanFragment extends Fragment implements ModeComponent {

  public int mode;
  /** The mode's place in its screen's list (ComponentController), as the slide view counts. */
  int modeIndex;

  /**
   * Time of the latest startPreview, in epoch milliseconds.
   */
  protected long lastResumeTime;
  /**
   * Set by setTouchLocked, which ScanPresenter.setNetworkAvailable calls with its network flag;
   * together with isActive it decides whether the flash-point bubbles run.
   */
  public boolean userVisible;
  public ScanView host;
  public Context context;
  public Rect previewRect;
  private OrientationEventListener orientationListener;
  /**
   * Last reading snapped to 0, 90, 180 or 270 by the listener; it stays 0 until the first usable
   * reading arrives.
   */
  private int orientation;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
    // host stays null when the activity is not a ScanView.
    if (getActivity() instanceof ScanView) {
      host = (ScanView) getActivity();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Hidden fragments still get the activity's resume and pause, so only the shown mode starts or
    // stops the preview; onHiddenChanged handles switching between modes.
    if (!isHidden()) {
      startPreview();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (!isHidden()) {
      stopPreview();
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (hidden) {
      stopPreview();
    } else {
      startPreview();
    }
  }

  @Override
  public void start() {

  }

  @Override
  public void release() {

  }

  protected void startPreview() {
    lastResumeTime = System.currentTimeMillis();
    if (needsOrientation()) {
      // Built on first need and afterwards only enabled and disabled, so repeated resumes reuse
      // one listener.
      if (orientationListener == null) {
        orientationListener = new OrientationEventListener(getActivity()) {
          @Override
          public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
              return;
            }
            int newOrientation;
            // Readings snap to the nearest quarter turn, e.g. 300 gives 270 and 350 gives 0; a
            // reading of exactly 45, 135, 225 or 315 matches no branch and keeps the previous
            // value.
            if (orientation > 315 || orientation < 45) {
              newOrientation = 0;
            } else if (orientation > 45 && orientation < 135) {
              newOrientation = 90;
            } else if (orientation > 135 && orientation < 225) {
              newOrientation = 180;
            } else if (orientation > 225 && orientation < 315) {
              newOrientation = 270;
            } else {
              return;
            }
            BaseScanFragment.this.orientation = newOrientation;
          }
        };
      }
      orientationListener.enable();
    }
    // Bubbles run only when userVisible is set and the mode is active (see isActive); in every
    // other case they are stopped.
    if (userVisible && isActive()) {
      host.getFlashPoint().startFlash();
    } else {
      host.getFlashPoint().stopFlash();
    }
  }

  protected void stopPreview() {
    if (orientationListener != null && needsOrientation()) {
      orientationListener.disable();
    }
  }

  public int getOrientation() {
    return orientation;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  @DrawableRes
  public abstract int getIconRes();

  public abstract String getTitle();

  public void onFrameCaptured(byte[] data) {
    // A taken picture (JPEG) reaches the mode as the bitmap that preview captures give: the
    // preview's size, which is the screen's, as the modes' crop rects are in its pixels.
    Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
    // decodeByteArray returns null for data it cannot decode, and that null is passed on
    // unchanged.
    onBitmapCaptured(picture == null ? null
        : Bitmap.createScaledBitmap(picture, ScreenSize.getWidth(), ScreenSize.getHeight(), true));
  }

  public void onBitmapCaptured(Bitmap bitmap) {

  }

  public boolean onPickResult(Intent data) {
    return false;
  }

  @Override
  public void setTouchLocked(boolean value) {
    userVisible = value;
    // Checks host and its flash point before using them; the stored flag still takes effect at the
    // next startPreview.
    if (host != null && host.getFlashPoint() != null) {
      if (value && isActive()) {
        host.getFlashPoint().startFlash();
      } else {
        host.getFlashPoint().stopFlash();
      }
    }
  }

  @Override
  public boolean isReady() {
    return false;
  }

  /**
   * ScanPresenter.onModeSwitched passes this value to the camera as its zoom type.
   */
  @Override
  public int getStatus() {
    return 2;
  }

  @Override
  public boolean isActive() {
    // Preview mode 2 is always active, 1 only while the auto-take switch in settings is on, and
    // any other mode never; ScanPresenter runs its still-device watch only for active modes.
    switch (getPreviewMode()) {
      case -1:
      default:
        return false;
      case 1:
        return QRCodeUtils.isAutoTakePhoto();
      case 2:
        return true;
    }
  }

  public void setPreviewRect(Rect previewRect) {
    this.previewRect = previewRect;
  }

  public boolean needsOrientation() {
    return false;
  }

  /**
   * -1 means no still-device action; StableListener maps 0, 1 and 2 to taking a picture, capturing
   * a preview frame and showing feedback.
   */
  @Override
  public int getPreviewMode() {
    return -1;
  }

  public boolean isTorchSupported() {
    return true;
  }

  @Override
  public void setLoading(boolean start) {

  }

  public int getCameraFacing() {
    return 1;
  }

  public int getDefaultFacing() {
    return 0;
  }

  /**
   * Where the torch label goes (BaseCaptureActivity): 0 above the mask bottom, 1 below it, 2 the
   * icon only.
   */
  public int getFocusMode() {
    return getDefaultFacing();
  }

  /** -1 when the mode has no bubbles over its mask. */
  public int getFlashPointType() {
    return 0;
  }

  public int getModeIndex() {
    return modeIndex;
  }

  /** The QR frame (mask mode 0) takes no photo. */
  public boolean isTakePhotoEnabled() {
    // With the default camera facing of 1 this returns true.
    return getCameraFacing() != 0;
  }

  @Override
  public void reset() {
    // reset only calls refresh, so subclasses override refresh; ScanPresenter.choosePhoto calls
    // reset before it opens the gallery.
    refresh();
  }

  public void refresh() {

  }

  @Override
  public int getModelId() {
    // Reports and the settings page identify the mode by this id, which is 0 unless getScanType is
    // overridden.
    return getScanType();
  }

  /** The mode's id, for modes that name it so (document 103, name card 108, WLAN 109). */
  public int getScanType() {
    return 0;
  }

  public void onShown() {

  }

  public void onHidden() {

  }

  @Override
  public long getTimestamp() {
    // Milliseconds of stillness before StableListener fires; ScanPresenter applies this on each
    // mode switch.
    return 2000L;
  }

}
