/*
 * Runs the card scan mode of the shared scan screen, with scan type 108. It shows the card hint,
 * sends a page event when preview starts, and passes a picked image or a captured frame to
 * CropActivity. Unlike the document mode, it logs at preview start rather than stop, and on the
 * camera path it also stores getOrientation() through setDetectCount.
 */
package com.vivo.scanner.namecard;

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

public class CardMode extends BaseScanFragment {

    @Override
    public String getTitle() {
        return ScanApplication.getInstance().getResources().getString(R.string.card);
    }

    @Override
    public void setPreviewRect(Rect previewRect) {
        super.setPreviewRect(previewRect);
        host.getTitleView().setVisibility(View.VISIBLE);
        host.getTitleView().setText(R.string.card_tips);
    }

    @Override
    protected void startPreview() {
        super.startPreview();
        if (QRCodeUtils.hasAuthNetPermission()){
            // Sent only when network permission is granted; no event is sent when preview stops.
            DataCollector.getInstance().traceEvent("021|001|02|039", ReportParams.fromParam());
        }
    }

    @Override
    public boolean onPickResult(Intent data) {
        ReportParams.startTiming();
        StringPair pair = MediaPathResolver.getMediaFileInfo(data);
        // A null pair or an empty value returns false and leaves DataManager untouched.
        if (pair != null && (!TextUtils.isEmpty(pair.getValue()))) {
            DataManager.getInstance(mode).reset();
            CropActivity.startWithImage(getActivity(), getScanType(), pair.getKey(), pair.getValue(), mode);
            return true;
        }
        return false;
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        DataManager.getInstance(mode).reset();
        DataManager.getInstance(mode).setOriginBitmap(bitmap);
        // Stored after the reset, next to the frame, before CropActivity opens.
        DataManager.getInstance(mode).setDetectCount(getOrientation());
        CropActivity.startFromCamera(getActivity(), getScanType(), mode, previewRect);
    }

    @Override
    public void setTouchLocked(boolean isTouchLocked) {
        super.setTouchLocked(isTouchLocked);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_menu_contacts;
    }

    @Override
    public void refresh() {

    }

    @Override
    public int getScanType() {
        return 108;
    }
}
