/*
 * Provides the object-recognition scan mode: its icon, title, model id 107, preview mode 1 and a
 * random tip shown once the preview rect is set. A captured camera bitmap and a picked album image
 * both reset this mode's DataManager and hand over to CropActivity. The camera path first stores
 * the bitmap and an orientation-based detect count. Stopping the preview reports the time elapsed
 * since lastResumeTime.
 */
package com.vivo.scanner.object;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.MediaPathResolver;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.common.StringPair;
import com.vivo.scanner.crop.CropActivity;
import com.vivo.scanner.view.BaseScanFragment;

public class RecognizeObjectFragment extends BaseScanFragment {

    /**
     * Index 0 may be swapped for object_tips0 when there is no lamp support.
     */
    private int[] tipTextIds = {R.string.object_tips1, R.string.object_tips2, R.string.object_tips3};

    @Override
    public int getIconRes() {
        return R.drawable.ic_menu_obj;
    }

    @Override
    public int getModelId() {
        return 107;
    }

    @Override
    public String getTitle() {
        return ScanApplication.getInstance().getResources().getString(R.string.recognize_object);
    }

    @Override
    public void setPreviewRect(Rect rect) {
        super.setPreviewRect(rect);
        host.getTitleView().setVisibility(View.VISIBLE);
        // Math.random is in [0, 1), so the index is 0 to 2, e.g. 0.7 × 3 = 2.1 gives 2.
        int index = (int) (Math.random() * tipTextIds.length);
        // Only index 0 is swapped, and return skips the general setText.
        if (index == 0 && !AppUtils.isLampSupported()) {
            host.getTitleView().setText(R.string.object_tips0);
            return;
        }
        host.getTitleView().setText(tipTextIds[index]);
    }

    @Override
    public boolean onPickResult(Intent data) {
        ReportParams.resetFrom();
        StringPair pair = MediaPathResolver.getMediaFileInfo(data);
        // Needs a non-empty value in the resolved pair. Otherwise it returns false and no crop
        // starts.
        if (pair != null && !TextUtils.isEmpty(pair.getValue())) {
            DataManager.getInstance(mode).reset();
            CropActivity.startWithImage(getActivity(), getModelId(), pair.getKey(),
                    pair.getValue(), mode);
            return true;
        }
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onBitmapCaptured(Bitmap content) {
        // A null capture is logged and ignored, and CropActivity is not started.
        if (content == null) {
            Logger.debug("ObjectModel", "bitmap is null");
            return;
        }
        // The reset comes before the setters; after them it would clear the stored count and
        // bitmap.
        DataManager.getInstance(mode).reset();
        DataManager.getInstance(mode).setDetectCount(getOrientation());
        DataManager.getInstance(mode).setOriginBitmap(content);
        CropActivity.startFromCamera(getActivity(), getModelId(), mode, previewRect);
    }

    @Override
    public boolean needsOrientation() {
        return true;
    }

    @Override
    protected void startPreview() {
        super.startPreview();
    }

    @Override
    protected void stopPreview() {
        super.stopPreview();
        // Use time is the current time minus lastResumeTime, measured when the preview stops.
        DataCollector.getInstance().traceEvent("011|001|28|039", ReportParams.fromParam(), ReportParams.useTimeParam(
                System.currentTimeMillis() - lastResumeTime));
    }

    @Override
    public int getPreviewMode() {
        return 1;
    }

    @Override
    public void setTouchLocked(boolean locked) {
        super.setTouchLocked(locked);
    }
}
