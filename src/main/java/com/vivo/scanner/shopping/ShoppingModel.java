/*
 * Shopping scan mode for BaseScanFragment: supplies the icon, title, model id 102 and preview mode
 * 1, and shows a tip in the host title when the preview rect is set. An album pick and a camera
 * capture follow the same path. Each starts timing, traces an event with its album flag, resets
 * the DataManager of the current mode and hands off to CropActivity. A picked image goes over as
 * path info, while a captured bitmap is first stored in the DataManager. startPreview sets report
 * page 102 and traces an exposure event only when network permission is granted.
 */
package com.vivo.scanner.shopping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.common.StringPair;
import com.vivo.scanner.crop.CropActivity;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.MediaPathResolver;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.view.BaseScanFragment;

public class ShoppingModel extends BaseScanFragment {
    private final String modelName = "ShoppingModel";

    @Override
    public int getIconRes() {
        return R.drawable.ic_menu_shopping;
    }

    @Override
    public String getTitle() {
        return ScanApplication.getInstance().getResources().getString(R.string.shopping);
    }

    @Override
    public void setPreviewRect(Rect previewRect) {
        super.setPreviewRect(previewRect);
        // The tip is set after super so the host title view shows it once the preview rect is
        // known.
        host.getTitleView().setText(R.string.pailigou_tips);
        host.getTitleView().setVisibility(View.VISIBLE);
    }

    @Override
    public int getModelId() {
        return 102;
    }

    @Override
    public void reset() {
    }

    @Override
    public int getPreviewMode() {
        return 1;
    }

    @Override
    public boolean onPickResult(Intent data) {
        ReportParams.startTiming();
        StringPair mediaPathInfo = MediaPathResolver.getMediaFileInfo(data);
        // Returns false, leaving the pick unhandled, when no path info is resolved or its value is
        // empty.
        if (mediaPathInfo != null && !TextUtils.isEmpty(mediaPathInfo.getValue())) {
            reportState(true);
            DataManager.getInstance(mode).reset();
            CropActivity.startWithImage(getActivity(), getModelId(), mediaPathInfo.getKey(),
                    mediaPathInfo.getValue(), mode);
            return true;
        }
        return false;
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        ReportParams.startTiming();
        reportState(false);
        // reset runs before the new bitmap is stored, so the crop screen never sees data from an
        // earlier scan.
        DataManager.getInstance(mode).reset();
        DataManager.getInstance(mode).setOriginBitmap(bitmap);
        CropActivity.startFromCamera(getActivity(), getModelId(), mode, previewRect);
    }

    @Override
    protected void startPreview() {
        super.startPreview();
        ReportParams.setPage(102);
        if (QRCodeUtils.hasAuthNetPermission()) {
            DataCollector.getInstance().traceEvent("003|001|28|039", ReportParams.fromParam());
        }
    }

    @Override
    public void setTouchLocked(boolean touchLocked) {
        super.setTouchLocked(touchLocked);
    }

    /**
     * isAlbum is true for album picks and false for camera captures.
     */
    private void reportState(boolean isAlbum) {
        DataCollector.getInstance().traceEvent("003|003|28|039", ReportParams.fromParam(), ReportParams.typeParam(isAlbum));
    }
}
