/*
 * Sends network-credential codes to WifiResultCardActivity when the device supports sharing them.
 * It reports "8" before launching and runs offline.
 */
package com.vivo.scanner.scanqr.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.ScanUtils;
import com.vivo.scanner.scanqr.wifi.WifiResultCardActivity;

public class WifiResultHandler extends ResultHandler {
    @Override
    public boolean canHandle(Activity activity, MaScanResult result) {
        // Device support and the content check must both hold; otherwise the text is left for
        // another handler.
        return AppUtils.isWifiShareSupported(activity) && ScanUtils.isWifiQrContent(result.text);
    }

    @Override
    public void handle(Activity activity, MaScanResult result, Bundle extras) {
        reportCode = "8";
        reportResult(isFromAlbum(extras));

        Intent intent = new Intent(activity, WifiResultCardActivity.class);
        intent.putExtra("wifi_fragment_tag", 101);
        intent.putExtra("data", result.text);
        intent.putExtra("fromAlbum", isFromAlbum(extras));
        activity.startActivity(intent);
        notifyListener(true);
    }

    @Override
    protected boolean allowsOffline() {
        return true;
    }
}
