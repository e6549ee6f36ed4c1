/*
 * Runs the document scan mode of the shared scan screen. It shows the document hint over the
 * preview and tags analytics with page and scan type 103. A picked gallery image or a captured
 * camera frame is handed to CropActivity, and both paths first reset this mode's DataManager.
 */
package com.vivo.scanner.document;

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

public class DocumentMode extends BaseScanFragment {

    @Override
    public String getTitle() {
        return ScanApplication.getInstance().getResources().getString(R.string.document);
    }

    @Override
    public void setPreviewRect(Rect previewRect) {
        super.setPreviewRect(previewRect);
        host.getTitleView().setVisibility(View.VISIBLE);
        host.getTitleView().setText(R.string.document_tips);
    }

    @Override
    protected void startPreview() {
        super.startPreview();
        ReportParams.setPage(103);
    }

    @Override
    protected void stopPreview() {
        super.stopPreview();
        if (QRCodeUtils.hasAuthNetPermission()){
            // The duration runs from lastResumeTime, which the base fragment keeps, to the moment
            // preview stops; no event is sent without network permission.
            DataCollector.getInstance().traceEvent("004|001|28|039", ReportParams.fromParam(), ReportParams.durationParam(System.currentTimeMillis() - lastResumeTime));
        }
    }

    @Override
    public boolean onPickResult(Intent data) {
        ReportParams.startTiming();
        StringPair pair = MediaPathResolver.getMediaFileInfo(data);
        // A null pair or an empty value returns false without touching DataManager or opening the
        // crop screen.
        if (pair != null && (!TextUtils.isEmpty(pair.getValue()))) {
            DataManager.getInstance(mode).reset();
            CropActivity.startWithImage(getActivity(), getScanType(), pair.getKey(), pair.getValue(), mode);
            return true;
        }
        return false;
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        // Reset runs first, then the captured frame is stored under this mode for CropActivity,
        // which gets the same mode key and the preview rectangle.
        DataManager.getInstance(mode).reset();
        DataManager.getInstance(mode).setOriginBitmap(bitmap);
        CropActivity.startFromCamera(getActivity(), getScanType(), mode, previewRect);
    }

    @Override
    public void setTouchLocked(boolean isTouchLocked) {
        super.setTouchLocked(isTouchLocked);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_menu_doc;
    }

    @Override
    public void refresh() {

    }

    @Override
    public int getScanType() {
        // Passed to CropActivity on both paths and equal to the page value set in startPreview.
        return 103;
    }
}
