/*
 * Recognises file-sharing pairing codes and passes them to the sharing app. canHandle accepts text
 * that fully matches either VivoQrParser pattern or that VivoQrParser can split into entries.
 * handle launches the app only if it resolves the sharing action and its meta-data flag for the
 * system scanner is true. An installed app without that gets an update prompt, and a missing one
 * sends the user to the store. Offline handling is allowed, so process skips the network check.
 */
package com.vivo.scanner.scanqr.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.vivo.scanner.R;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.scanqr.parser.VivoQrParser;
import com.vivo.scanner.util.AppUtils;

public class EasyShareResultHandler extends ResultHandler {
    @Override
    public boolean canHandle(Activity activity, MaScanResult result) {
        String qrContent = result.text;
        VivoQrParser parser = new VivoQrParser();
        // matches() needs the whole text to fit, so text with extra characters after the prefix
        // form fails here and depends on parser.parse.
        return VivoQrParser.PREFIX_PATTERN.matcher(qrContent).matches()
                || VivoQrParser.URL_PATTERN.matcher(qrContent).matches()
                || parser.parse(qrContent);
    }

    @Override
    public void handle(Activity activity, MaScanResult result, Bundle extras) {
        String qrContent = result.text;
        Intent intent = new Intent();
        intent.setAction("vivo.intent.action.EASYSHARE_INTENT");
        intent.setPackage("com.vivo.easyshare");
        if (AppUtils.canResolveIntent(activity, intent)
                && QRCodeUtils.getMetaDataBoolean("com.vivo.easyshare",
                "com.vivo.easyshare.support_system_scanner")) {
            reportCode = "10";
            intent.putExtra("data", qrContent);
            intent.putExtra("intent_from", 1006);
            activity.startActivity(intent);
            notifyListener(true);
        } else if (QRCodeUtils.isPackageInstalled("com.vivo.easyshare")) {
            // The launch and update branches both report "10"; only the store branch uses "10-1".
            reportCode = "10";
            String appName = QRCodeUtils.getAppLabel("com.vivo.easyshare");
            String message = String.format(activity.getString(R.string.app_update_tips), appName);
            showDialog(activity, new AlertDialog.Builder(activity, 51314692)
                            .setTitle(R.string.notice)
                            .setMessage(message)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    reportButtonClick("取消", "2-2", isFromAlbum(extras));
                                    dialog.dismiss();
                                    notifyListener(false);
                                }
                            })
                            .setPositiveButton(R.string.update_now, (dialog, which) -> {
                                reportButtonClick("立即更新", "2-2", isFromAlbum(extras));
                                notifyListener(true);
                                QRCodeUtils.openInMarket("com.vivo.easyshare", activity);
                            })
                            .setOnKeyListener((dialog, keyCode, event) -> {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    notifyListener(false);
                                }
                                return false;
                            })
            );
        } else {
            reportCode = "10-1";
            notifyListener(true);
            QRCodeUtils.openInMarket("com.vivo.easyshare", activity);
        }
        // Reported immediately, before any dialog answer, so it reflects the branch and not the
        // button.
        reportResult(isFromAlbum(extras));
    }

    @Override
    protected boolean allowsOffline() {
        return true;
    }
}
