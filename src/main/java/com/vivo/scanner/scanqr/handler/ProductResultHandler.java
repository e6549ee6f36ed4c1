/*
 * Handles product barcodes by passing the code to the Alipay inside service and acting on its
 * reply. handle builds a ScanCodeV2Model, calls startAction and stores the result code and the
 * parsed scanStatus in extras. handleAlipayResult reads them back and maps them to a report code
 * and an outcome: success, the inherited fallback, an install dialog, or failure. It then sends
 * the report and clears extras.
 */
package com.vivo.scanner.scanqr.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alipay.android.phone.inside.api.model.request.ScanCodeV2Model;
import com.alipay.android.phone.inside.api.model.scan.CodeTypeEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.code.ScanCodeV2;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MaScanType;
import com.vivo.scanner.R;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductResultHandler extends ResultHandler {
    @Override
    public boolean canHandle(Activity activity, MaScanResult resultText) {
        // Only codes the scan engine typed as PRODUCT are claimed.
        return resultText.type == MaScanType.PRODUCT;
    }

    @Override
    public void handle(Activity activity, MaScanResult resultText, Bundle extras) {
        String scanContent = resultText.text;
        ScanCodeV2Model scanCodeV2Model = new ScanCodeV2Model();
        scanCodeV2Model.setRouteDirectly(false);
        scanCodeV2Model.setCode(scanContent);
        // Since canHandle admits only PRODUCT, this takes the barcode branch whenever canHandle
        // was checked first.
        if (resultText.type == MaScanType.PRODUCT) {
            scanCodeV2Model.setCodeType(CodeTypeEnum.BARCODE);
        } else {
            scanCodeV2Model.setCodeType(CodeTypeEnum.QRCODE);
        }
        // This second call overrides the earlier false, so the model is sent with route-directly
        // true.
        scanCodeV2Model.setRouteDirectly(true);
        scanCodeV2Model.setUseInsideMode(true);
        scanCodeV2Model.setTimeout(3);
        // A RunInMainThreadException or a malformed result body is only printed and ends
        // handling with a failure.
        try {
            Logger.i("ProductResultHandler", "scanCode: scanCode start");
            // Runs synchronously on the calling thread. The catch below handles its
            // RunInMainThreadException.
            OperationResult result = InsideOperationService.getInstance().startAction(activity.getApplicationContext(), scanCodeV2Model);
            // A null result ends handling with a failure and no report.
            if (null == result) {
                notifyListener(false);
                return;
            }
            Logger.d("ProductResultHandler", "scanCode: " + result.toJsonString());
            Logger.i("ProductResultHandler", "scanCode: scanCode end");

            String resultCode = result.getCodeValue();
            String scanStatus = "";

            // The body is parsed only when the code contains "9000". Otherwise scanStatus stays
            // "", which later reaches the default branch unless the code is an exception code.
            if (null != resultCode && resultCode.contains("9000")) {
                JSONObject jsonObject = new JSONObject(result.getResult());
                scanStatus = jsonObject.optString("scanStatus");
            }
            // The values pass through the caller's bundle to handleAlipayResult, which clears it
            // when done.
            extras.putString("resultCode", resultCode);
            extras.putString("scanStatus", scanStatus);
            extras.putString("key_to_alipay", "3-1" );
            handleAlipayResult(activity, resultText, extras);

        } catch (InsideOperationService.RunInMainThreadException e) {
            e.printStackTrace();
            notifyListener(false);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyListener(false);
        }
    }

    /**
     * 处理支付宝返回的结果
     * @param activity 扫码界面
     * @param resultText 扫码结果
     * @param extras 附加参数集合
     */
    private void handleAlipayResult(final Activity activity, final MaScanResult resultText,
                                    final Bundle extras) {
        String resultCode = extras.getString("resultCode");
        String scanStatus = extras.getString("scanStatus");

        Logger.d("ProductResultHandler", "result code " + resultCode + " scanStatus " + scanStatus);
        // On these exception codes the fallback handles the result; the switch below is skipped.
        if (ScanCodeV2.TIME_EX.getValue().equals(resultCode) || ScanCodeV2.TIMEOUT_EX.getValue().equals(resultCode)
                || ScanCodeV2.INNER_EX.getValue().equals(resultCode)) {
            //超时
            reportCode = "5";

            fallbackHandle(activity, resultText, extras);
        }
        else if (scanStatus != null) {
            MaScanType type = resultText.type;

            switch (scanStatus) {
                case "RECOMMEND":  // 推荐二维码  不支持的二维码  统一处理
                case "NOT_SUPPORT":
                    reportCode = "5";
                    fallbackHandle(activity, resultText, extras);
                    break;
                case "ALIPAY_DEAL": //打开成功
                    // A success reports 3 for product codes, detected by type or by the text, and
                    // 0 otherwise.
                    if (type == MaScanType.PRODUCT || QRCodeUtils.isProductCode(resultText.text)) {
                        reportCode = "3";
                    } else {
                        reportCode = "0";
                    }
                    notifyListener(true);
                    break;
                case "ALIPAY_NOT_INSTALL": //未安装
                case "ALIPAY_VERSION_UNMATCH":
                    if (type == MaScanType.PRODUCT || QRCodeUtils.isProductCode(resultText.text)) {
                        // A copy is needed because extras is cleared at the end of this method,
                        // before the user can tap. The callbacks read the album flag from the
                        // copy.
                        final Bundle dialogExtras = new Bundle(extras);
                        showDialog(activity, new AlertDialog.Builder(activity, 51314692)
                                .setTitle(R.string.notice)
                                .setMessage(R.string.alipay_not_install_tips)
                                .setPositiveButton(R.string.continued, (dialog, which) -> {
                                    reportButtonClick("继续", "3-1", isFromAlbum(dialogExtras));
                                    notifyListener(true);
                                    QRCodeUtils.openInMarket("com.eg.android.AlipayGphone", activity);
                                })
                                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                    dialog.dismiss();
                                    notifyListener(false);
                                    reportButtonClick("取消", "3-1", isFromAlbum(dialogExtras));
                                })
                                .setOnKeyListener((dialog, keyCode, event) -> {
                                    // Back dismisses the dialog and reports failure. Returning
                                    // false leaves the key event unconsumed.
                                    if (keyCode == KeyEvent.KEYCODE_BACK) { // 后退键
                                        dialog.dismiss();
                                        notifyListener(false);
                                    }
                                    return false;
                                }));
                        reportCode = "3";
                    } else {
                        // Non-product codes skip the dialog, count as success and go straight to
                        // the market page.
                        reportCode = "0";
                        notifyListener(true);
                        QRCodeUtils.openInMarket("com.eg.android.AlipayGphone", activity);
                    }
                    break;
                default:
                    // Any other status fails and leaves reportCode unchanged.
                    notifyListener(false);
            }
        }
        // Runs once per call on every branch, possibly while the dialog is still open.
        reportResult(isFromAlbum(extras));
        // Empties the caller's bundle, including any keys the caller put there before handle.
        extras.clear();
    }

}
