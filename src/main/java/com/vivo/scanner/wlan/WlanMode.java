/*
 * Both inputs end on the crop screen, each after resetting this mode's DataManager. A gallery pick
 * is resolved to a media id and file path that go to the crop screen directly, while a camera
 * capture leaves its bitmap in the DataManager and passes the preview rect instead. Each start
 * carries the inherited mode and getScanType's value.
 */
package com.vivo.scanner.wlan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.common.StringPair;
import com.vivo.scanner.crop.CropActivity;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.MediaPathResolver;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.view.BaseScanFragment;

/**
 * Scan mode for a Wi-Fi name and password in printed text, in the mask's WLAN frame (camera facing
 * 2); a captured or picked image goes on to the crop screen under scan type 109.
 */
public class WlanMode extends BaseScanFragment {

    @Override
    public String getTitle() {
        return ScanApplication.getInstance().getResources().getString(R.string.wlan);
    }

    @Override
    public void setPreviewRect(Rect previewRect) {
        super.setPreviewRect(previewRect);
        // Each time the preview area is set, the shared title view is shown with the WLAN tip.
        host.getTitleView().setVisibility(View.VISIBLE);
        host.getTitleView().setText(R.string.wlan_tips);
    }

    @Override
    public boolean onPickResult(Intent data) {
        ReportParams.startTiming();
        StringPair pair = MediaPathResolver.getMediaFileInfo(data);
        // A null pair (no data, or unknown to the media store) or an empty path returns false and
        // opens nothing; the timing started above is not stopped.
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
        // The bitmap is stored after the reset, so reset does not clear it.
        DataManager.getInstance(mode).setOriginBitmap(bitmap);
        CropActivity.startFromCamera(getActivity(), getScanType(), mode, previewRect);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_menu_scan;
    }

    @Override
    public int getCameraFacing() {
        return 2;
    }

    @Override
    public int getScanType() {
        return 109;
    }
}
