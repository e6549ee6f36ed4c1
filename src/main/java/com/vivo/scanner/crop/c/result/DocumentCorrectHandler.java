/*
 * Reacts to document-correction events from the crop host. A detected region (10000) is placed on
 * the crop view, or a full-view rectangle when detection fails, and either result is saved as the
 * last corners for this mode. A cropped bitmap (10001) is stored with the current corners in the
 * mode's DataManager and ChooseStyleActivity is started. A 10001 failure shows the result panel
 * and a toast instead. Other event codes are ignored.
 */
package com.vivo.scanner.crop.c.result;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.Toast;

import com.arcsoft.noteengine.DetectRegion;
import com.vivo.scanner.R;
import com.vivo.scanner.crop.CropHost;
import com.vivo.scanner.crop.callback.CropCallback;
import com.vivo.scanner.crop.geometry.NoteEngineUtils;
import com.vivo.scanner.document.ChooseStyleActivity;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.ReportParams;

public class DocumentCorrectHandler implements CropCallback {
    private Context context;
    private CropHost cropHelper;
    private int mode;

    /**
     * Constructing the handler traces an event tagged with the algorithm mode from
     * cropHelper.getMode(), not from the mode argument.
     */
    public DocumentCorrectHandler(Context context, CropHost cropHelper, int mode) {
        this.context = context;
        this.cropHelper = cropHelper;
        this.mode = mode;
        DataCollector.getInstance().traceEvent("005|001|28|039",
                ReportParams.fromParam(),
                ReportParams.algorithmTypeParam(cropHelper.getMode())
        );
    }

    @Override
    public void onEventWithData(int eventCode, Object... data) {
        switch (eventCode) {
            case 10000:
                applyRegion((DetectRegion) data[0]);
                break;

            case 10001:
                openStyleChooser((Bitmap) data[0]);
                break;
        }
    }

    @Override
    public void onEvent(int what, int eventCode) {
        switch (eventCode) {
            case 10000:
                resetRegion();
                break;

            case 10001:
                cropHelper.showResultPanel(true);
                Toast.makeText(context, R.string.failed_to_correct_document, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    /**
     * The region is mapped through NoteEngineUtils.toViewPoints with the source image and current
     * view size. The region is then read back from the crop view and stored as the mode's last
     * corners.
     */
    private void applyRegion(DetectRegion region) {
        int viewWidth = cropHelper.getViewSize().getWidth();
        int viewHeight = cropHelper.getViewSize().getHeight();
        cropHelper.getCropView().setRegion(NoteEngineUtils.toViewPoints(cropHelper.getSourceImage(), region, viewWidth, viewHeight));
        DataManager.getInstance(mode).setLastCorners(cropHelper.getCropView().getRegion());
    }

    /**
     * Falls back to a rectangle covering the whole view and stores it as the last corners, the
     * same way applyRegion does.
     */
    private void resetRegion() {
        int viewWidth = cropHelper.getViewSize().getWidth();
        int viewHeight = cropHelper.getViewSize().getHeight();
        cropHelper.getCropView().setRegion(NoteEngineUtils.createRectPoints(viewWidth, viewHeight));
        DataManager.getInstance(mode).setLastCorners(cropHelper.getCropView().getRegion());
    }

    /**
     * The bitmap and the crop view's current corners are stored in this mode's DataManager before
     * the activity starts, and the crop view stops intercepting input.
     */
    private void openStyleChooser(Bitmap cropBitmap) {
        if (DataManager.getInstance(mode).getCorners() != null) {
            DataManager.getInstance(mode).setCorners((Point[]) null);
        }
        DataManager.getInstance(mode).setCropBitmap(cropBitmap);
        DataManager.getInstance(mode).setCorners(cropHelper.getCropView().getRegion());
        cropHelper.getCropView().setIntercept(false);

        Intent intent = new Intent(context, ChooseStyleActivity.class);
        intent.putExtra("mode", mode);
        // fromAlbum is the inverse of isFromCamera.
        intent.putExtra("fromAlbum", !cropHelper.isFromCamera());
        context.startActivity(intent);
    }
}
