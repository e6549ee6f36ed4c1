/*
 * Shows a notice dialog with a retry button for any result it is given. canHandle accepts
 * everything, so this handler acts as a catch-all wherever it is offered.
 */
package com.vivo.scanner.scanqr.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.vivo.scanner.R;

public class NotWifiQrHandler  extends ResultHandler {

    @Override
    public void handle(Activity activity, MaScanResult result, Bundle extras) {
        showDialog(activity, new AlertDialog.Builder(activity, 51314692)
                        .setTitle(R.string.notice)
                        .setMessage(R.string.not_wifi_qr)
                        .setPositiveButton(R.string.try_again, (dialog, which) -> dialog.dismiss())
                        .setOnDismissListener(dialogInterface -> notifyListener(false))
        );

    }

    @Override
    public boolean canHandle(Activity activity, MaScanResult result) {
        return true;
    }
}
