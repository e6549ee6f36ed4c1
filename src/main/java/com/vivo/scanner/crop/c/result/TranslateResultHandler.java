/*
 * Routes translation events from the crop host to its CropTranslatePanel and does nothing while
 * the host has no panel. Recognition results (10003) and 10008 results each carry a bitmap and an
 * ImgWordInfo. When both are present, the panel shows them with showWordResult or showDishResult;
 * otherwise a failure with reason 2 is traced. Event 10002 asks the panel for a translation on
 * both success and failure. Errors toast a timeout for 402 or a no-result message, trace the
 * source and target language names, and call restoreOriginal on the panel.
 */
package com.vivo.scanner.crop.c.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.vivo.camerascan.translate.info.ImgWordInfo;
import com.vivo.scanner.R;
import com.vivo.scanner.crop.CropHost;
import com.vivo.scanner.crop.CropTranslatePanel;
import com.vivo.scanner.crop.callback.CropCallback;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.ReportParams;

public class TranslateResultHandler implements CropCallback {

    private Context context;
    private CropHost cropHelper;
    private boolean menuMode;

    public TranslateResultHandler(Context context, CropHost cropHelper, boolean menuMode) {
        this.context = context;
        this.cropHelper = cropHelper;
        this.menuMode = menuMode;
    }

    @Override
    public void onEventWithData(int eventCode, Object... data) {
        // The panel is fetched on each event, and a null panel drops the event before any tracing
        // or toast.
        CropTranslatePanel panel = cropHelper.getTranslateHelper();

        if (panel == null) {
            return;
        }

        switch (eventCode) {
            case 10003:
                handleRecognition(data);
                break;

            case 10002:
                // Intercept is set only on this success path; the 10002 failure branch requests
                // translation without it.
                cropHelper.getCropView().setIntercept(true);
                panel.requestTranslation();
                break;

            case 10008:
                handleTranslation(data);
                break;
        }
    }

    @Override
    public void onEvent(int what, int eventCode) {
        CropTranslatePanel panel = cropHelper.getTranslateHelper();

        if (panel == null) {
            return;
        }

        switch (eventCode) {
            case 10003:
                showError(what);
                break;

            case 10002:
                panel.requestTranslation();
                break;

            case 10008:
                showTranslateError(what);
                break;
        }
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    /**
     * The bitmap is expected at index 0 and the word info at index 1; missing or null entries stay
     * null and lead to the failure branch. Each branch traces two events, one with the algorithm
     * mode and one with peSeParam 104 and the language names.
     */
    private void handleRecognition(Object... data) {
        Bitmap translatedBitmap = null;
        ImgWordInfo info = null;
        if (data.length > 0) {
            translatedBitmap = (Bitmap) data[0];
        }
        if (data.length > 1) {
            info = (ImgWordInfo) data[1];
        }
        if (translatedBitmap != null && info != null) {
            DataCollector.getInstance().traceEvent("018|001|28|039",
                    ReportParams.fromParam(),
                    ReportParams.algorithmTypeParam(cropHelper.getMode()),
                    ReportParams.resultParam(true)
            );

            DataCollector.getInstance().traceEvent("023|001|46|039",
                    ReportParams.fromParam(),
                    ReportParams.peSeParam(104),
                    ReportParams.resultParam(true),
                    ReportParams.idNdParam(cropHelper.getTranslateHelper().getFromLanguageName()),
                    ReportParams.trNdParam(cropHelper.getTranslateHelper().getToLanguageName())
            );

            cropHelper.getTranslateHelper().showWordResult(info, translatedBitmap);
        } else {
            DataCollector.getInstance().traceEvent("018|001|28|039",
                    ReportParams.fromParam(),
                    ReportParams.algorithmTypeParam(cropHelper.getMode()),
                    ReportParams.resultParam(false),
                    ReportParams.failTypeParam(2)
            );

            DataCollector.getInstance().traceEvent("023|001|46|039",
                    ReportParams.fromParam(),
                    ReportParams.peSeParam(104),
                    ReportParams.resultParam(false),
                    ReportParams.reasonParam(2),
                    ReportParams.idNdParam(cropHelper.getTranslateHelper().getFromLanguageName()),
                    ReportParams.trNdParam(cropHelper.getTranslateHelper().getToLanguageName())
            );
        }
    }

    /**
     * A what of 402 gives a timeout toast and fail type 1, and any other value gives fail type 2.
     * The second event reports the raw what as its reason, so a timeout is traced as both 1 and
     * 402. A what of 100 returns right after its toast, skipping both events and restoreOriginal.
     */
    private void showError(int what) {
        int reason;
        if (what == 402) {
            Toast.makeText(context, R.string.request_timeout, Toast.LENGTH_LONG).show();
            reason = 1;
        } else {
            Toast.makeText(context, R.string.ocr_no_result, Toast.LENGTH_LONG).show();
            // Reason 100 is not reported.
            if (what == 100) {
                return;
            }
            reason = 2;
        }
        DataCollector.getInstance().traceEvent("018|001|28|039",
                ReportParams.fromParam(),
                ReportParams.algorithmTypeParam(cropHelper.getMode()),
                ReportParams.resultParam(false),
                ReportParams.failTypeParam(reason)
        );

        DataCollector.getInstance().traceEvent("023|001|46|039",
                ReportParams.fromParam(),
                ReportParams.peSeParam(104),
                ReportParams.resultParam(false),
                ReportParams.reasonParam(what),
                ReportParams.idNdParam(cropHelper.getTranslateHelper().getFromLanguageName()),
                ReportParams.trNdParam(cropHelper.getTranslateHelper().getToLanguageName())
        );

        cropHelper.getTranslateHelper().restoreOriginal(what);
    }

    /**
     * Unpacks the data the same way as handleRecognition, but shows the result with showDishResult
     * and traces a single event with peSeParam 111.
     */
    private void handleTranslation(Object... data) {
        Bitmap translatedBitmap = null;
        ImgWordInfo info = null;
        if (data.length > 0) {
            translatedBitmap = (Bitmap) data[0];
        }
        if (data.length > 1) {
            info = (ImgWordInfo) data[1];
        }

        if (translatedBitmap != null && info != null) {
            DataCollector.getInstance().traceEvent("023|001|46|039",
                    ReportParams.fromParam(),
                    ReportParams.peSeParam(111),
                    ReportParams.resultParam(true),
                    ReportParams.idNdParam(cropHelper.getTranslateHelper().getFromLanguageName()),
                    ReportParams.trNdParam(cropHelper.getTranslateHelper().getToLanguageName())
            );

            cropHelper.getTranslateHelper().showDishResult(info, translatedBitmap);
        } else {
            DataCollector.getInstance().traceEvent("023|001|46|039",
                    ReportParams.fromParam(),
                    ReportParams.peSeParam(111),
                    ReportParams.resultParam(false),
                    ReportParams.reasonParam(2),
                    ReportParams.idNdParam(cropHelper.getTranslateHelper().getFromLanguageName()),
                    ReportParams.trNdParam(cropHelper.getTranslateHelper().getToLanguageName())
            );
        }
    }

    /**
     * Works like showError but traces one event and reports what unchanged, so 402 is traced as
     * 402; 100 again skips the tracing and restoreOriginal.
     */
    private void showTranslateError(int what) {
        if (what == 402) {
            Toast.makeText(context, R.string.request_timeout, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.ocr_no_result, Toast.LENGTH_LONG).show();
            // Reason 100 is not reported.
            if (what == 100) {
                return;
            }
        }

        DataCollector.getInstance().traceEvent("023|001|46|039",
                ReportParams.fromParam(),
                ReportParams.peSeParam(111),
                ReportParams.resultParam(false),
                ReportParams.reasonParam(what),
                ReportParams.idNdParam(cropHelper.getTranslateHelper().getFromLanguageName()),
                ReportParams.trNdParam(cropHelper.getTranslateHelper().getToLanguageName())
        );

        cropHelper.getTranslateHelper().restoreOriginal(what);
    }
}
