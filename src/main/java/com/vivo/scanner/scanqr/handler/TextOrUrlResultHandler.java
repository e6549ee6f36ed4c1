/*
 * Last-resort handler for any decoded text: URL-like text opens in a browser activity, and any
 * other text opens ScanResultCardActivity. canHandle always returns true and only picks the report
 * code. handle reports first and then launches.
 */
package com.vivo.scanner.scanqr.handler;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MaScanType;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.scanqr.ScanResultCardActivity;

public class TextOrUrlResultHandler extends ResultHandler {
    @Override
    public boolean canHandle(Activity activity, MaScanResult result) {
        String qrContent = result.text;
        // Scheme prefixes are checked before the broader QRCodeUtils.isUrl test; either one makes
        // the text count as a URL.
        if (qrContent.startsWith("http://") || qrContent.startsWith("https://")
                || QRCodeUtils.isUrl(qrContent)) {
            reportCode = "5-1";
        } else {
            reportCode = "5-2";
        }
        return true;
    }

    @Override
    public void handle(Activity activity, MaScanResult result, Bundle extras) {
        // Reported before launching, using the reportCode that canHandle chose.
        reportResult(isFromAlbum(extras));
        MaScanType type = result.type;
        String qrContent = result.text;

        if (qrContent.startsWith("http://") || qrContent.startsWith("https://") || QRCodeUtils.isUrl(qrContent)) {
            try {
                // Trimmed so that whitespace around the scanned text does not end up in the URI.
                Uri uri = Uri.parse(qrContent.trim());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ComponentName cn = new ComponentName("com.vivo.browser", "com.vivo.browser.BrowserActivity");
                // CLEAR_TASK takes effect only together with NEW_TASK, which this flag pair
                // supplies.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setComponent(cn);
                activity.startActivity(intent);
                notifyListener(true);
            } catch (Exception e) {
                e.printStackTrace();
                notifyListener(false);
            }
        } else {
            Intent intent = new Intent(activity, ScanResultCardActivity.class);
            intent.putExtra("fromAlbum", isFromAlbum(extras));
            intent.putExtra("SCAN_RESULT", qrContent);
            if (type == MaScanType.PRODUCT) {
                intent.putExtra("CODE_TYPE", "PRODUCT_CODE");
            } else {
                intent.putExtra("CODE_TYPE", "QR_CODE");
                // RESULT_TO is added only for non-product codes.
                intent.putExtra("RESULT_TO", -1);
            }
            activity.startActivity(intent);
            notifyListener(true);
        }
    }
}
