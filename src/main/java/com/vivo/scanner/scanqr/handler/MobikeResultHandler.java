/*
 * Handles a scanned code whose text contains a keyword taken from the rule file, by opening the
 * text in one fixed app package. canHandle reads the keyword from the new-rule section of
 * RuleFileRepository. handle then takes one of three routes. It launches the app when a supported
 * version is present, offers an update dialog when an older one is installed, or opens the market
 * page when the app is absent. Each route sets reportCode. reportResult is sent once at the end,
 * before any dialog button can be pressed.
 */
package com.vivo.scanner.scanqr.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.vivo.scanner.R;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.scanqr.qrRule.RuleBean;
import com.vivo.scanner.scanqr.qrRule.RuleFileRepository;
import com.vivo.scanner.util.Logger;

/**
 * 二维码结果处理：摩拜
 */
public class MobikeResultHandler extends ResultHandler {
    /**
     * Supplies the current rules on each canHandle call, so rule updates apply without a new
     * handler.
     */
    private RuleFileRepository ruleSource;

    public MobikeResultHandler(final RuleFileRepository ruleSource) {
        this.ruleSource = ruleSource;
    }

    @Override
    public boolean canHandle(final Activity activity, final MaScanResult resultText) {
        RuleBean ruleBean = ruleSource.getRules();
        // No rules, or no new-rule section, means no match.
        if (null == ruleBean || null == ruleBean.getNewRule()) {
            return false;
        }
        String key = ruleBean.getNewRule().getMobike();
        String text = resultText.text;

        // Only the scanned text is lowercased before the contains check. For example, key "abc"
        // matches text "X/ABC?1", but key "ABC" would never match.
        return null != key && text.toLowerCase().contains(key);
    }

    @Override
    public void handle(final Activity activity, final MaScanResult resultText, final Bundle extras) {
        String scanContent = resultText.text;
        activity.getPackageManager();
        final Intent mobikeIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(scanContent);
        mobikeIntent.setPackage("com.mobike.mobikeapp");
        mobikeIntent.setData(uri);

        // Checked first, so a supported install launches at once. The listener is notified before
        // startActivity.
        if (QRCodeUtils.isAppSupported("com.mobike.mobikeapp", 1648)) {
            reportCode = "1";
            notifyListener(true);
            activity.startActivity(mobikeIntent);
        } else if (QRCodeUtils.isPackageInstalled("com.mobike.mobikeapp")) {
            //已安装不支持
            reportCode = "1";

            // 对话框主题资源
            showDialog(activity, new AlertDialog.Builder(activity, 51314692)
                    .setTitle(R.string.notice)
                    .setMessage(R.string.mobike_not_support_tips)
                    .setPositiveButton(R.string.update_now, (dialog, which) -> {
                        // The update button reports itself, counts the scan as handled and opens
                        // the market page.
                        reportButtonClick("立即更新", "2-1", isFromAlbum(extras));
                        notifyListener(true);
                        QRCodeUtils.openInMarket("com.mobike.mobikeapp", activity);
                    })
                    .setNegativeButton(R.string.ignore, (dialog, which) -> {
                        dialog.dismiss();
                        // The ignore button counts the scan as not handled.
                        reportButtonClick("忽略", "2-1", isFromAlbum(extras));
                        notifyListener(false);
                    })
                    .setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> {
                        // Back dismisses the dialog and reports failure. Returning false leaves
                        // the key event unconsumed.
                        if (keyCode == KeyEvent.KEYCODE_BACK) { // 后退键
                            dialog.dismiss();
                            notifyListener(false);
                        }
                        return false;
                    })
            );
        } else {
            // With the app absent, the scan counts as handled and goes straight to the market
            // page, under its own report code.
            notifyListener(true);
            Logger.d("MobikeResultHandler", "startMobike app not install ");
            reportCode = "1-1";
            QRCodeUtils.openInMarket("com.mobike.mobikeapp", activity);
        }
        // Runs right after the dialog is shown, so the report reflects the chosen route, not the
        // user's later choice.
        reportResult(isFromAlbum(extras));
    }
}
