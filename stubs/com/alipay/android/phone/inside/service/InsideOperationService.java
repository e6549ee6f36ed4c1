/*
 * Stand-in for the Alipay inside SDK's operation service (outside code that no registry serves):
 * it routes a scanned code to the Alipay app. Not installed -> scanStatus ALIPAY_NOT_INSTALL;
 * installed but taking no route intent -> ALIPAY_VERSION_UNMATCH; else the app is started with
 * the code -> ALIPAY_DEAL. Like the SDK, it refuses to run on the main thread.
 */
package com.alipay.android.phone.inside.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.alipay.android.phone.inside.api.model.request.ScanCodeV2Model;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.code.ScanCodeV2;

import org.json.JSONException;
import org.json.JSONObject;

public class InsideOperationService {
    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    private static final InsideOperationService INSTANCE = new InsideOperationService();

    public static InsideOperationService getInstance() {
        return INSTANCE;
    }

    public OperationResult startAction(Context context, ScanCodeV2Model model)
            throws RunInMainThreadException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RunInMainThreadException("startAction must not run on the main thread");
        }
        PackageManager pm = context.getPackageManager();
        Intent route = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "alipays://platformapi/startapp?appId=10000007&actionType=route&codeType="
                        + model.getCodeType() + "&qrcode=" + Uri.encode(model.getCode())))
                .setPackage(ALIPAY)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String status;
        try {
            pm.getPackageInfo(ALIPAY, 0);
            if (route.resolveActivity(pm) == null) {
                status = "ALIPAY_VERSION_UNMATCH";
            } else {
                context.startActivity(route);
                status = "ALIPAY_DEAL";
            }
        } catch (PackageManager.NameNotFoundException e) {
            status = "ALIPAY_NOT_INSTALL";
        } catch (RuntimeException e) {
            return new OperationResult(ScanCodeV2.INNER_EX.getValue(), "{}");
        }
        try {
            return new OperationResult(ScanCodeV2.SUCCESS.getValue(),
                    new JSONObject().put("scanStatus", status).toString());
        } catch (JSONException e) {
            return new OperationResult(ScanCodeV2.INNER_EX.getValue(), "{}");
        }
    }

    public static class RunInMainThreadException extends Exception {
        public RunInMainThreadException(String message) {
            super(message);
        }
    }
}
