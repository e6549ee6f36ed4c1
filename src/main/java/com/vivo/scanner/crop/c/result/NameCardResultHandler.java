/*
 * Handles business-card events from the crop host. A detected region (10004) is drawn on the crop
 * view, or a full-view rectangle on failure. The card result (216) has its requestId entry cut
 * out, and text of two characters or fewer counts as no result. Otherwise the mode's cropped
 * bitmap is saved to the media store on a background AsyncTask. NameCardActivity then opens with
 * the text and, when saving worked, the saved path. Outcomes are traced with DataCollector.
 */
package com.vivo.scanner.crop.c.result;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.vivo.scanner.R;
import com.vivo.scanner.crop.CropHost;
import com.vivo.scanner.crop.callback.CropCallback;
import com.vivo.scanner.namecard.NameCardActivity;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.ImageSaver;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.crop.geometry.NoteEngineUtils;

public class NameCardResultHandler implements CropCallback {
    private static final String logTag = "b";

    private Context context;
    private CropHost cropHelper;
    private int mode;

    public NameCardResultHandler(Context context, CropHost cropHelper, int mode) {
        this.context = context;
        this.cropHelper = cropHelper;
        this.mode = mode;
    }

    @Override
    public void onEventWithData(int eventCode, Object... data) {
        switch (eventCode) {
            case 216:
                handleCardResult(data);
                break;

            case 10004:
                applyDetectRegion(data);
                break;
        }
    }

    @Override
    public void onEvent(int what, int eventCode) {
        switch (eventCode) {
            case 216:
                showScanFailure(what);
                break;

            case 10004:
                resetRegion();
                break;

            default:
                break;
        }
    }

    private void applyDetectRegion(Object... data) {
        // Only the first datum is used as the region; with no data the view is left unchanged.
        if (data.length >= 1) {
            int viewWidth = cropHelper.getViewSize().getWidth();
            int viewHeight = cropHelper.getViewSize().getHeight();
            cropHelper.getCropView().setRegion(NoteEngineUtils.toViewPoints(cropHelper.getSourceImage(), data[0], viewWidth, viewHeight));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void handleCardResult(Object... data) {
        // data[0] must be a String; it is cast and stripped without checking the payload length.
        final String cardInfo = stripRequestId((String) data[0]);
        Logger.info(logTag, "card info: " + cardInfo);
        // Two characters is the size of "{}", so an empty JSON object or anything shorter counts
        // as no card found and is traced with reason 2.
        if (cardInfo.length() <= 2) {
            Toast.makeText(context, R.string.ocr_no_result, Toast.LENGTH_LONG).show();
            cropHelper.showResultPanel(true);
            DataCollector.getInstance().traceEvent("023|001|46|039",
                    ReportParams.fromParam(),
                    ReportParams.peSeParam(108),
                    ReportParams.resultParam(false),
                    ReportParams.reasonParam(2)
            );

        } else {
            // Save the cropped image before opening the card
            new AsyncTask<Void, Integer, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // A failed save is caught and leaves the path null; the card still opens, just
                    // without a file_path extra.
                    String retPath = null;
                    try {
                        retPath = ImageSaver
                                .saveBitmapToMediaStore(DataManager.getInstance(mode).getCropBitmap(),
                                        context, "ContactCard");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return retPath;
                }

                @Override
                protected void onPostExecute(String path) {
                    // onPostExecute runs on the main thread, so the activity starts there once the
                    // save has finished.
                    openNameCard(path, cardInfo);
                }
            }.execute();
        }
    }

    private void resetRegion() {
        int viewWidth = cropHelper.getViewSize().getWidth();
        int viewHeight = cropHelper.getViewSize().getHeight();
        cropHelper.getCropView().setRegion(NoteEngineUtils.createRectPoints(viewWidth, viewHeight));
        // Besides resetting the region to the full view, the crop view stops intercepting input.
        cropHelper.getCropView().setIntercept(false);
    }

    private void showScanFailure(int reason) {
        cropHelper.showResultPanel(true);
        Toast.makeText(context, R.string.scan_card_faild, Toast.LENGTH_LONG).show();
        // Reason 100 is not reported.
        if (reason == 100) {
            return;
        }
        DataCollector.getInstance().traceEvent("023|001|46|039",
                ReportParams.fromParam(),
                ReportParams.peSeParam(108),
                ReportParams.resultParam(false),
                ReportParams.reasonParam(reason)
        );
    }

    private void openNameCard(String filePath, String info) {
        // Success is traced whenever the card opens, whether or not the image was saved.
        DataCollector.getInstance().traceEvent("023|001|46|039",
                ReportParams.fromParam(),
                ReportParams.peSeParam(108),
                ReportParams.resultParam(true)
        );

        Intent intent = new Intent(context, NameCardActivity.class);
        intent.putExtra("json_key", info);
        if (filePath != null) {
            intent.putExtra("file_path", filePath);
        }
        intent.putExtra("mode", mode);
        // The camera flag is passed as is under from_camera, while the other handlers pass its
        // inverse as fromAlbum.
        intent.putExtra("from_camera", cropHelper.isFromCamera());
        context.startActivity(intent);
    }

    // Cuts the "requestId" entry (a fixed-length slice) out of the JSON text.
    private String stripRequestId(String cardInfo) {
        // Returns the input unchanged when requestId is absent or when a slice runs outside the
        // text, since the exception is caught. That includes a key at index 0 when a comma appears
        // elsewhere. If a comma comes right before the key, the slice is that comma plus 50
        // characters. Otherwise it is 51 characters from the key, or 50 when the text has no comma
        // at all. Example: a key at index 30 after a comma removes characters 29 up to 80. replace
        // removes every copy of that slice.
        String target = cardInfo;
        if (cardInfo.contains("\"requestId\"")) {
            try {
                int index = cardInfo.indexOf("\"requestId\"");
                String temp;
                if (cardInfo.contains(",")) {
                    if (',' == cardInfo.charAt(index - 1)) {
                        temp = cardInfo.substring(index - 1, index + 50);
                    } else {
                        temp = cardInfo.substring(index, index + 51);
                    }
                } else {
                    temp = cardInfo.substring(index, index + 50);
                }
                target = cardInfo.replace(temp, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    @Override
    public boolean isRunning() {
        return true;
    }
}
