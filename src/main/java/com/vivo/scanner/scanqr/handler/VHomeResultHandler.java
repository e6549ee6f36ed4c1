/*
 * Routes device-setup codes to the smart-home app through IotScanManager. canHandle asks the
 * manager to parse the text and caches the returned DeviceInfo. handle uses that cached value, so
 * canHandle must be called on the same instance first. handle starts device setup when the app is
 * installed and recent enough and offers an update when it is too old. When the app is missing it
 * starts a download, and it reports the branch taken.
 */
package com.vivo.scanner.scanqr.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.vivo.iot.sdk.IotScanManager;
import com.vivo.iot.sdk.db.DeviceInfo;
import com.vivo.scanner.R;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.util.Logger;

public class VHomeResultHandler extends ResultHandler {
    private static final String TAG = "o";
    /**
     * Filled by canHandle; null means the last text checked was not a device code.
     */
    private DeviceInfo deviceInfo = null;

    @Override
    public boolean canHandle(Activity activity, MaScanResult result) {
        String qrContent = result.text;
        deviceInfo = IotScanManager.getInstance().startIotQrCode(qrContent);
        return deviceInfo != null;
    }

    @Override
    public void handle(Activity activity, MaScanResult result, Bundle extras) {
        if (QRCodeUtils.isPackageInstalled("com.vivo.vhome")) {
            reportCode = "11";
            // Installed versions below the threshold passed here get the update prompt instead of
            // device setup.
            if (QRCodeUtils.isAppSupported("com.vivo.vhome",
                    17000)) {
                Logger.info(TAG, "Jovi home support");
                IotScanManager.getInstance().startConfigIotDevice(activity, deviceInfo);
                notifyListener(true);
            } else {
                Logger.info(TAG, "Jovi home not support");
                showUpdateDialog(activity, extras);
            }
        } else {
            Logger.info(TAG, "Jovi home not installed");
            // A missing app reports "11-1" and the download starts at once, without asking.
            reportCode = "11-1";
            IotScanManager.getInstance().startDownloadVHome(activity);
            notifyListener(true);
        }
        // Runs right after any dialog is posted, so it records the branch and not the button
        // pressed.
        reportResult(isFromAlbum(extras));
    }

    /**
     * Update prompt: both buttons log the click under page code "2-3", and only the positive one
     * counts as finishing and starts the download.
     */
    private void showUpdateDialog(Activity activity, Bundle extras) {
        String appName = QRCodeUtils.getAppLabel("com.vivo.vhome");
        String message = String.format(activity.getString(R.string.app_update_tips), appName);
        showDialog(activity, new AlertDialog.Builder(activity, 51314692)
                        .setTitle(R.string.notice)
                        .setMessage(message)
                        .setNegativeButton(R.string.ignore, (dialog, which) -> {
                            reportButtonClick("忽略", "2-3", isFromAlbum(extras));
                            dialog.dismiss();
                            notifyListener(false);
                        })
                        .setPositiveButton(R.string.update_now, (dialog, which) -> {
                            reportButtonClick("立即更新", "2-3", isFromAlbum(extras));
                            notifyListener(true);
                            IotScanManager.getInstance().startDownloadVHome(activity);
                        })
                        .setOnKeyListener((dialog, keyCode, event) -> {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                notifyListener(false);
                            }
                            return false;
                        })
        );
    }
}
