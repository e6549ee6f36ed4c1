package com.vivo.scanner.view;

import android.content.Intent;

import com.vivo.scanner.scanqr.ScanEngineCallback;

/**
 * What the capture screens and the modes call on the scan screen's presenter (ScanPresenter):
 * camera and sensor life cycle, consent and network state, mode switches, torch, zoom, gallery
 * pick, help, and the stillness watch that the live modes start and stop.
 */
public interface ScanController {
    void init();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void choosePhoto();

    void showHelp();

    void setAuthNetPermission(boolean granted);

    void setNetworkAvailable(boolean available);

    void onModeSwitched(ModeComponent from, ModeComponent to);

    void onFingerMove(float delta);

    void toggleTorch();

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void takePicture();

    void capturePreview();

    void setResultListener(ScanEngineCallback callback);

    void restartScanning();

    boolean interceptBackPressed();
}
