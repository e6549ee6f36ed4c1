/*
 * Base for the scan-result handlers: a caller picks a subclass via canHandle, attaches a
 * ScanListener and calls process. process records the raw text. It then runs the subclass's
 * handle, or offers a no-network dialog when the subclass needs the network and none is available.
 * Subclasses set reportCode before reportResult and signal the end of their work through
 * notifyListener.
 */
package com.vivo.scanner.scanqr.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.vivo.scanner.R;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.view.BaseCaptureActivity;

public abstract class ResultHandler {
    /**
     * Goto value sent by reportResult; subclasses fill it in canHandle or handle before reporting.
     */
    protected String reportCode;
    protected String resultText;

    private ScanListener listener;

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    void notifyListener(boolean finish) {
        if (listener != null) {
            listener.onScanFinished(finish);
        }
    }

    /**
     * Hands the result to a fresh TextOrUrlResultHandler that shares this listener; calling handle
     * directly skips process and its network check.
     */
    void fallbackHandle(Activity activity, MaScanResult result, Bundle extras) {
        ResultHandler handler = new TextOrUrlResultHandler();
        handler.setListener(listener);
        handler.handle(activity, result, extras);
    }

    /**
     * True only when extras carry decodePhoto set to true; null extras count as false.
     */
    boolean isFromAlbum(Bundle extras) {
        return extras != null && extras.getBoolean("decodePhoto", false);
    }

    void reportButtonClick(String name, String pageCode, boolean isFromAlbum) {
        DataCollector.getInstance().traceEvent("002|004|01|039", ReportParams.fromParam(),
                ReportParams.pageScanParam(pageCode), ReportParams.typeParam(isFromAlbum),
                ReportParams.contentParam("botton_name=" + name));
    }

    protected void reportResult(boolean isFromAlbum) {
        DataCollector.getInstance().traceEvent("002|002|28|039", ReportParams.fromParam(),
                ReportParams.typeParam(isFromAlbum), ReportParams.gotoParam(reportCode),
                ReportParams.codeValueParam(resultText));
    }

    /**
     * The builder may be filled on any thread, but creating and showing the dialog are posted to
     * the UI thread.
     */
    protected void showDialog(Activity activity, AlertDialog.Builder builder) {
        activity.runOnUiThread(() -> builder.create().show());
    }

    public abstract boolean canHandle(Activity activity, MaScanResult result);

    public abstract void handle(Activity activity, MaScanResult result, Bundle extras);

    protected boolean allowsOffline() {
        return false;
    }

    private void showNoNetworkDialogIfNeeded(Activity activity) {
        // For any other activity nothing is shown and handling ends with a failure.
        if (activity instanceof BaseCaptureActivity) {
            activity.runOnUiThread(() -> showNoNetworkDialog(activity));
        } else {
            notifyListener(false);
        }
    }

    private boolean canProceed(Context context) {
        // Subclasses that return true from allowsOffline skip the connectivity check entirely.
        return allowsOffline() || AppUtils.isNetworkAvailable(context);
    }

    /**
     * A null result skips recording resultText but is still passed on to handle.
     */
    public void process(Activity activity, MaScanResult result, Bundle extras) {
        if (result != null) {
            resultText = result.text;
        }
        if (canProceed(activity)) {
            handle(activity, result, extras);
        } else {
            showNoNetworkDialogIfNeeded(activity);
        }
    }

    /**
     * Shows the dialog directly, so callers must be on the UI thread; showNoNetworkDialogIfNeeded
     * posts it there for capture activities.
     */
    public void showNoNetworkDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 51314692);
        builder.setTitle(R.string.dialog_no_network_title)
                .setMessage(R.string.dialog_no_network_message)
                .setPositiveButton(R.string.dialog_no_network_positive_button, (dialog, which) -> {
                    // The positive button counts as finishing the flow and opens system settings
                    // so the user can turn networking on.
                    notifyListener(true);
                    activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }).setNegativeButton(R.string.dialog_no_network_negative_button, (dialog, which) -> notifyListener(false))
                .setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        notifyListener(false);
                    }
                    // Returning false leaves the back key unconsumed, so the dialog's default back
                    // handling still runs.
                    return false;
                });
        builder.create().show();
    }
}
