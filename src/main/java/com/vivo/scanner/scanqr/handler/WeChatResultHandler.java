/*
 * Recognises codes for the messaging app using the wechat list from the rule file, and hands the
 * user over to that app's scanner shortcut. canHandle needs only a substring match against any
 * rule. handle launches the shortcut when the app resolves it and otherwise opens the store. The
 * scanned text itself is not passed on.
 */
package com.vivo.scanner.scanqr.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.scanqr.qrRule.RuleBean;
import com.vivo.scanner.scanqr.qrRule.RuleFileRepository;
import com.vivo.scanner.util.AppUtils;

import java.util.ArrayList;

public class WeChatResultHandler extends ResultHandler {
    public WeChatResultHandler(RuleFileRepository ruleManager) {
        this.ruleManager = ruleManager;
    }
    /**
     * Source of the rule lists; a null RuleBean or a missing newRule makes canHandle return false.
     */
    private RuleFileRepository ruleManager;

    @Override
    public boolean canHandle(Activity activity, MaScanResult result) {
        RuleBean ruleBean = ruleManager.getRules();
        if (ruleBean == null || ruleBean.getNewRule() == null) {
            return false;
        }
        ArrayList<String> weChatRegRule = (ArrayList<String>) ruleBean.getNewRule().getWechat();
        String qrContent = result.text;
        if (weChatRegRule != null && weChatRegRule.size() > 0) {
            for (String reg : weChatRegRule) {
                // Text is lowercased and trimmed, so rules must be lowercase; any single rule
                // found inside wins, e.g. rule "abc" matches " XABC ".
                if (qrContent.toLowerCase().trim().contains(reg)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void handle(Activity activity, MaScanResult result, Bundle extras) {
        Intent shortcutIntent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
        shortcutIntent.setPackage("com.tencent.mm");
        shortcutIntent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        // NEW_TASK lets the launch start in its own task, and CLEAR_TOP drops screens above an
        // existing instance of the target.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Launch reports "9", the store "9-1"; both notify true.
        if (AppUtils.canResolveIntent(activity, shortcutIntent)) {
            reportCode = "9";
            activity.startActivity(shortcutIntent);
            notifyListener(true);
        } else {
            reportCode = "9-1";
            notifyListener(true);
            QRCodeUtils.openInMarket("com.tencent.mm", activity);
        }
        reportResult(isFromAlbum(extras));
    }
}
