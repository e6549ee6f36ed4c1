/*
 * Drives the QR-scan mode screen and decides when live camera analysis may run. Scanning is
 * enabled only while the mode is selected, no result is being handled and permission is granted;
 * changes are pushed to ScanControl through setScanEnabled. Album picks and live multi-code
 * results go to ScanQrHandler, whose callbacks reach the views through UiHandler on the main
 * looper. Once network and permission are both available, a single rule-file update is requested
 * and deferred until the preview is visible. A banner may be inflated below the title area, and
 * its URL is fetched from the IR resource service.
 */
package com.vivo.scanner.scanqr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.ir.IRFrame;
import com.vivo.scanner.ActivityTracker;
import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.camera.ScanControl;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.util.ViewLayoutUtils;
import com.vivo.scanner.view.BaseCaptureActivity;
import com.vivo.scanner.view.BaseScanFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码Fragment
 */

public class ScanQrModel extends BaseScanFragment implements ActivityTracker.HomeKeyListener, ScanEngineCallback {
    private TextView title;
    private ProgressBar progressBar;
    /**
     * Last value pushed to ScanControl; it changes only inside updateModelState.
     */
    private boolean ready;
    private boolean modelSelected;
    private boolean networkOk;
    private boolean scanResultHandling;
    private boolean permissionGranted; //权限申请结果
    /**
     * Set once and never cleared, so at most one rule update is requested per fragment instance.
     */
    private boolean rulesUpdateRequested; //是否已掉过规则文件下载
    private UiHandler uiHandler;
    private BaseCaptureActivity activity;
    private ScanQrHandler scanHandler;
    private ScanControl listener;
    /**
     * Becomes true the first time ready changes and is never reset; onAnalysis uses it to skip
     * pushing the initial default.
     */
    private boolean stateChanged; //模块是否改变
    private boolean visible;
    /**
     * Work deferred until startPreview; it is run once and cleared there.
     */
    private List<Runnable> pendingActions = new ArrayList<>();
    private View bannerView;
    private ViewStub bannerStub;
    /**
     * When true, a banner click opens the hap route and loadBanner never fetches a URL.
     */
    private boolean jumpBanner = false;
    /**
     * Stays null or empty until loadBanner's callback parses one, which lets loadBanner retry on
     * later network changes.
     */
    private String bannerUrl = null;
    private IRFrame irFrame;

    public ScanQrModel() {
        ready = false;
        stateChanged = false;
        modelSelected = false;
        networkOk = false;
        scanResultHandling = false;
        permissionGranted = false;
        rulesUpdateRequested = false;
        visible = false;
    }

    @Override
    public String getTitle() {
        return ScanApplication.getInstance()
                .getResources()
                .getString(R.string.vivo_scan_qrcode);
    }

    @Override
    public void setPreviewRect(Rect rect) {
        super.setPreviewRect(rect);
        ScanControl.getOverlayView().setVisibility(View.GONE);
        if (activity != null) {
            int loadingMarginTopOffset = getResources()
                    .getDimensionPixelSize(R.dimen.scan_qr_tip_margin_top_offset);
            ViewLayoutUtils.setTopMargin(title, previewRect.bottom + loadingMarginTopOffset);
            // Places the progress bar at the rect's vertical middle, with each half divided
            // separately: top 200, bottom 800 gives 500, while top 201, bottom 801 also gives 500.
            ViewLayoutUtils.setTopMargin(progressBar, (previewRect.top / 2 + previewRect.bottom / 2));
            if (mode == 201) {
                title.setText(R.string.scan_tips2);
            } else {
                title.setText(R.string.scan_tip);
            }
            title.setVisibility(View.VISIBLE);
            activity.startScanAnimation(previewRect);
            if (listener != null) {
                listener.setScanRegion(previewRect);
            }

            // The bannerView null check means the stub is inflated only once, and only in mode 0
            // while the banner preference is still on.
            if (bannerView == null && mode == 0 && AppUtils.shouldShowBanner(context)) {
                bannerView = bannerStub.inflate();
                ViewLayoutUtils.setTopMargin(bannerView, previewRect.top - getResources().getDimensionPixelSize(R.dimen.main_top_area_height));
                bannerView.setOnClickListener(v -> {
                    // The hap intent is wrapped in try because startActivity throws when nothing
                    // can handle the URI. Without a loaded URL, a non-hybrid click does nothing.
                    if (jumpBanner) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("hap://app/com.alihealth.quickapp_msfx/pages/index"));
                        reportJump("hap://app/com.alihealth.quickapp_msfx/pages/index");
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Logger.debug("ScanQrModel", "banner jump failed");
                        }
                    } else if (!TextUtils.isEmpty(bannerUrl)) {
                        reportJump(bannerUrl);
                        AppUtils.openInBrowser(bannerUrl, activity);
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug("ScanQrModel", "onCreateView");
        ScanApplication.getInstance().initLogger();
        ScanApplication.getInstance().initIotScan();
        irFrame = (IRFrame) AISdkManager.useIR();

        jumpBanner = AppUtils.isHybridInstalled();

        activity = (BaseCaptureActivity) getActivity();
        activity.getScanController().setResultListener(this);

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.scan_qr_model, container, false);
        title = view.findViewById(R.id.scan_qr_title);
        progressBar = view.findViewById(R.id.progress_bar);
        bannerStub = view.findViewById(R.id.banner_stub);
        // mode is read once here, so the handler chain stays fixed for this view's lifetime.
        scanHandler = new ScanQrHandler(activity, mode);
        uiHandler = new UiHandler();
        ActivityTracker.addListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides an already shown banner if the preference was turned off while the fragment was
        // stopped.
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE && !AppUtils.shouldShowBanner(context)) {
            bannerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.stopScanAnimation();
        scanHandler.release();
        ActivityTracker.removeListener(this);
        // Turns the banner preference off on teardown, the same way onHomeKey does, so later
        // instances neither inflate it nor keep it visible.
        if (QRCodeUtils.hasAuthNetPermission() && (mode == 0 && AppUtils.shouldShowBanner(context))) {
            AppUtils.setShowBanner(context, false);
        }
    }

    @Override
    protected void startPreview() {
        super.startPreview();
        visible = true;
        ReportParams.setPage(101);
        // Deferred actions such as the rule update run before the state is recomputed, and are
        // cleared so they never run twice.
        if (!pendingActions.isEmpty()) {
            for (Runnable action : pendingActions) {
                action.run();
            }
            pendingActions.clear();
        }
        updateModelState();
        // Skips the animation until setPreviewRect has supplied a rect with height.
        if (previewRect != null && previewRect.height() != 0) {
            activity.startScanAnimation(previewRect);
        }
        //展示
        if (QRCodeUtils.hasAuthNetPermission()) {
            DataCollector.getInstance().traceEvent("002|001|28|039", ReportParams.fromParam());
        }
    }

    @Override
    protected void stopPreview() {
        Logger.debug("ScanQrModel", "onInvisible");
        super.stopPreview();
        visible = false;
        activity.stopScanAnimation();
    }

    @Override
    public boolean onPickResult(Intent intent) {
        ReportParams.startTiming();
        beginScanning();
        // Success clears handling without re-enabling scanning; failure restores the animation and
        // re-enables it through setScanResultHandling.
        scanHandler.recognizeFromAlbum(intent, success -> {
            if (success) {
                finishScanHandling();
            } else {
                //识别失败
                endScanning();
            }
        });
        return false;
    }

    @Override
    public void onAnalysis(ScanControl listener) {
        // The listener is stored for later updateModelState calls, and the current ready value is
        // pushed only once it has actually changed at least once.
        this.listener = listener;
        if (stateChanged) {
            this.listener.setScanEnabled(ready);
        }
    }

    @Override
    public void onMultiResult(MultiMaScanResult result, Bitmap barcode) {
        // beginScanning disables analysis at once, so further frames are not dispatched while this
        // result is handled.
        activity.playAlertSound();
        beginScanning();
        scanHandler.handleMultiResult(result, barcode, success -> {
            if (success) {
                finishScanHandling();
            } else {
                endScanning();
            }
        });
    }

    @Override
    public void onShown() {
        modelSelected = true;
        updateModelState();
    }

    @Override
    public void onHidden() {
        modelSelected = false;
        updateModelState();
    }

    @Override
    public void setLoading(boolean isPermissionGranted) {
        // Permission is one of the three inputs to ready and one of the two conditions for the
        // rule update.
        permissionGranted = isPermissionGranted;
        updateModelState();
        maybeUpdateRules();
    }

    @Override
    public void setTouchLocked(boolean locked) {
        super.setTouchLocked(locked);
        updateModelState();
        // The locked argument is stored as networkOk, and the rule and banner steps run only when
        // that value actually flips.
        if (locked != networkOk) {
            networkOk = locked;
            maybeUpdateRules();
            loadBanner();
        }
    }

    @Override
    public void reset() {
        ReportParams.startTiming();
    }

    private void setScanResultHandling(boolean handling) {
        scanResultHandling = handling;
        updateModelState();
    }

    private void updateModelState() {
        // Example: selected and permitted but handling a result gives false, so
        // setScanEnabled(false) is sent once. Repeated calls with the same inputs send nothing.
        boolean isReady = modelSelected && !scanResultHandling && permissionGranted;
        if (isReady != ready) {
            Logger.debug("ScanQrModel", "mModelSelected:" + modelSelected + ", mNetworkOk:"
                    + networkOk + ", mScanResultHanding:" + scanResultHandling
                    + ", mPermissionGranted:" + permissionGranted);
            ready = isReady;
            stateChanged = true;
            if (listener != null) {
                listener.setScanEnabled(ready);
            }
        }
    }

    private void beginScanning() {
        uiHandler.sendEmptyMessage(UiHandler.MSG_BEGIN_SCAN);
        setScanResultHandling(true);
    }

    private void endScanning() {
        uiHandler.sendEmptyMessage(UiHandler.MSG_END_SCAN);
        setScanResultHandling(false);
    }

    /**
     * Clears the flag without calling updateModelState, so ready stays false until the next
     * startPreview, onShown, onHidden, setLoading or setTouchLocked recomputes it.
     */
    private void finishScanHandling() {
        uiHandler.sendEmptyMessage(UiHandler.MSG_FINISH_HANDLING);
        scanResultHandling = false;
    }

    private void maybeUpdateRules() {
        if (!rulesUpdateRequested && networkOk && permissionGranted) {
            // Marked before the visibility check, so a deferred request still counts and is never
            // queued twice.
            rulesUpdateRequested = true;
            if (visible) {
                updateRuleFile();
            } else {
                pendingActions.add(new Runnable() {
                    @Override
                    public void run() {
                        updateRuleFile();
                    }
                });
            }
        }
    }

    private void updateRuleFile() {
        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = QRCodeUtils.getLastRuleUpdateTime();
        // 上次更新时间和当前时间在3天内且规则文件存在，则不更新
        boolean needUpdate = Math
                .abs(currentTime - lastUpdateTime) >= 259200000L
                || !QRCodeUtils.isRuleFileExists();
        scanHandler.setRuleFlag(needUpdate);
        Logger.debug("ScanQrModel", "updateRuleFile " + currentTime + "  " + lastUpdateTime + ", needUpdate: " + needUpdate);
    }

    @Override
    public boolean isTorchSupported() {
        return false;
    }

    @Override
    public int getModelId() {
        // Same id used for ReportParams.setPage and the jump report's peSeParam.
        return 101;
    }

    @Override
    public int getCameraFacing() {
        return 0;
    }

    @Override
    public int getDefaultFacing() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_menu_scan;
    }

    @Override
    public void onHomeKey() {
        if (QRCodeUtils.hasAuthNetPermission() && mode == 0 && AppUtils.shouldShowBanner(context)) {
            AppUtils.setShowBanner(context, false);
        }
    }

    /**
     * Fetches only when no hybrid route exists, the network is up, no URL is cached yet and the
     * banner is still enabled. A failed or empty response leaves bannerUrl unset for a later
     * retry.
     */
    private void loadBanner() {
        if (jumpBanner) return;
        if (!networkOk || !TextUtils.isEmpty(bannerUrl) || !AppUtils.shouldShowBanner(context)) return;
        if (irFrame != null) {
            Map<String, String> params = new HashMap<>();
            params.put("resType", "medicineBanner");
            irFrame.getRes((status, resType, indexs) -> {
                        if (status == 200 && indexs.length > 0) {
                            String content = indexs[0].toString();
                            if (!TextUtils.isEmpty(content)) {
                                try {
                                    // optString yields an empty string when the key is absent,
                                    // which keeps loadBanner retrying on later network changes.
                                    bannerUrl = new JSONObject(content).optString("bannerUrl");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    , 5000L,
                    params
            );
        }
    }

    private void reportJump(String url) {
        DataCollector.getInstance().traceEvent("022|002|01|039", ReportParams.fromParam(), ReportParams.peSeParam(101), ReportParams.bnNdParam("4"),
                new DataCollector.EventParam("Jump_link", url));
    }

    /**
     * Bound to the main looper, so callers on any thread can post UI changes with
     * sendEmptyMessage; message codes are 0, 1 and 3.
     */
    private class UiHandler extends Handler {
        private static final int MSG_BEGIN_SCAN = 0;
        private static final int MSG_END_SCAN = 1;
        private static final int MSG_FINISH_HANDLING = 3;

        UiHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BEGIN_SCAN:
                    progressBar.setVisibility(View.VISIBLE);
                    activity.stopScanAnimation();
                    // begin/endAction bracket result handling on the activity; MSG_FINISH_HANDLING
                    // leaves that action open and only hides the progress bar.
                    activity.beginAction();
                    break;
                case MSG_FINISH_HANDLING:
                    progressBar.setVisibility(View.GONE);
                    break;
                case MSG_END_SCAN:
                    progressBar.setVisibility(View.GONE);
                    if (previewRect != null && previewRect.height() != 0) {
                        activity.startScanAnimation(previewRect);
                    }
                    activity.endAction();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
