/*
 * Decides from downloaded rule lists whether scanned text belongs to the payment app and routes it
 * there. canHandle checks the lowercased text against the rules in a fixed order and records
 * reportCode, statCode and needsInstall. handle then reads those fields, so canHandle must run on
 * the same instance first. handle tries a deep link first. If that fails it shows an update prompt
 * when the package is present, otherwise an install prompt or a direct store visit, and it reports
 * the branch at the end.
 */
package com.vivo.scanner.scanqr.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.vivo.scanner.R;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.scanqr.qrRule.RuleBean;
import com.vivo.scanner.scanqr.qrRule.RuleFileRepository;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;

public class AliPayResultHandler extends ResultHandler {
    private RuleFileRepository ruleManager;
    /**
     * Set by canHandle: true for matches that ask before opening the store when the package is
     * absent, false for matches that go to the store at once.
     */
    private boolean needsInstall;
    /**
     * Page code sent with dialog button clicks; only the install-prompt branches of canHandle
     * assign it, and the other branches leave it unchanged.
     */
    private String statCode = "";
    public AliPayResultHandler(RuleFileRepository ruleManager) {
        this.ruleManager = ruleManager;
    }

    @Override
    public boolean canHandle(Activity activity, MaScanResult result) {
        RuleBean ruleBean = ruleManager.getRules();
        if (ruleBean == null || ruleBean.getNewRule() == null) {
            return false;
        }
        // Rules are used by position: entries 0, 1 and 3 as substrings, entry 2 as a full-string
        // regex. Text is lowercased, so rules must be lowercase to match. A missing entry matches
        // nothing.
        ArrayList<String> AlipayRegRule = (ArrayList<String>) ruleBean.getNewRule().getAlipay();
        if (AlipayRegRule == null || AlipayRegRule.size() == 0) {
            return false;
        }
        String qrContent = result.text;
        if (qrContent.toLowerCase().contains(AlipayRegRule.get(0))) {
            statCode = "3-2";
            reportCode = "2";
            needsInstall = true;
            return true;
        }
        if (AlipayRegRule.size() > 1 && qrContent.toLowerCase().contains(AlipayRegRule.get(1))) {
            reportCode = "0";
            needsInstall = false;
            return true;
        }
        if (AlipayRegRule.size() > 2 && qrContent.toLowerCase().matches(AlipayRegRule.get(2))) {
            reportCode = "0";
            needsInstall = false;
            return true;
        }
        if (AlipayRegRule.size() > 3 && qrContent.toLowerCase().contains(AlipayRegRule.get(3))) {
            statCode = "3-4";
            reportCode = "6";
            needsInstall = true;
            return true;
        }
        // Reached only when no payment rule matched; an empty payment list has already returned
        // false above, so in that case this list is never consulted.
        ArrayList<String> PolymerRegRule = (ArrayList<String>) ruleBean.getNewRule().getPolymer_code();
        if (PolymerRegRule == null || PolymerRegRule.size() == 0) {
            return false;
        }
        // Any polymer entry found inside the lowercased text is a match, and the first hit sets
        // the install-prompt codes.
        for (String regString : PolymerRegRule) {
            if (qrContent.toLowerCase().contains(regString)) {
                statCode = "3-3";
                reportCode = "4";
                needsInstall = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void handle(Activity activity, MaScanResult result, Bundle extras) {
        String url = result.text;
        Intent intentAli = new Intent(Intent.ACTION_VIEW);
        // The scanned text is URL-encoded into the qrcode parameter, so characters such as & or #
        // in it cannot split the deep link's query.
        Uri aliData = Uri.parse("alipays://platformapi/startapp?appId=10000007&actionType=route&qrcode="
                + URLEncoder.encode(url));

        Logger.debug("AliResultHandler", "url = " + aliData);
        // Pinning the package means canResolveIntent succeeds only if that app itself can take the
        // link.
        intentAli.setPackage("com.eg.android.AlipayGphone");
        intentAli.setData(aliData);
        intentAli.putExtra("directly", true);

        if (AppUtils.canResolveIntent(activity, intentAli)) {
            notifyListener(true);
            activity.startActivity(intentAli);
        } else if (QRCodeUtils.isPackageInstalled("com.eg.android.AlipayGphone")) {
            Logger.debug("AliResultHandler", "current version not support ");
            showDialog(activity, new AlertDialog.Builder(activity, 51314692)
                            .setTitle(R.string.notice)
                            .setMessage(R.string.alipay_not_support_tips)
                            .setPositiveButton(R.string.update_now, (dialog, which) -> {
                                QRCodeUtils.openInMarket("com.eg.android.AlipayGphone", activity);
                                reportButtonClick("立即更新", statCode, isFromAlbum(extras));
                                notifyListener(true);
                            })
                            .setNegativeButton(R.string.ignore, (dialog, which) -> {
                                dialog.dismiss();
                                reportButtonClick("忽略", statCode, isFromAlbum(extras));
                                notifyListener(false);
                            })
                            .setOnKeyListener((dialog, keyCode, event) -> {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    notifyListener(false);
                                }
                                // Returning false leaves the back key unconsumed, so the dialog's
                                // default back handling still runs after the listener is told.
                                return false;
                            })
                    );
        } else if (needsInstall) {
            Logger.debug("AliResultHandler", "app not install, show tips");
            showDialog(activity, new AlertDialog.Builder(activity, 51314692)
                    .setTitle(R.string.notice)
                    .setMessage(R.string.alipay_not_install_tips)
                    .setPositiveButton(R.string.continued,(dialog, which) -> {
                        reportButtonClick("继续", statCode, isFromAlbum(extras));
                        notifyListener(true);
                        QRCodeUtils.openInMarket("com.eg.android.AlipayGphone", activity);
                    })
                    .setNegativeButton(R.string.cancel,(dialog, which) -> {
                        reportButtonClick("取消", statCode, isFromAlbum(extras));
                        dialog.dismiss();
                        notifyListener(false);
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
            Logger.debug("AliResultHandler", "app not install, go to app store");
            // The direct store visit replaces whatever reportCode canHandle set.
            reportCode = "0-1";
            notifyListener(true);
            QRCodeUtils.openInMarket("com.eg.android.AlipayGphone", activity);
        }
        // Runs as soon as a dialog is posted, before any button is pressed, so it records the
        // branch taken; button presses are logged separately by reportButtonClick.
        reportResult(isFromAlbum(extras));
    }
}
