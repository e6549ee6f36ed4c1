/*
 * Turns question-checking results from the CropCallback events into calls on a CorrectionCallback.
 * A 217 event with JSON data is parsed with Gson and pushed into the crop host's inner
 * QuestionCalImageView with its rotation angle. It is then reported as the count of wrong areas
 * plus the detail URL. Failures and unknown event codes end in onFailed. Outcomes of event 217 are
 * traced through DataCollector, and event 10007 makes the crop view intercept input.
 */
package com.vivo.scanner.crop.c.result;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.scanner.crop.CropHost;
import com.vivo.scanner.crop.callback.CropCallback;
import com.vivo.scanner.question.QuestionCalBean;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.widget.QuestionCalImageView;

public class CorrectQuestionHandler implements CropCallback {
    private CropHost cropHelper;

    private Context context;
    private CorrectionCallback callback;

    public CorrectQuestionHandler(Context context, CropHost cropHelper, CorrectionCallback callback) {
        this.context = context;
        this.cropHelper = cropHelper;
        this.callback = callback;
    }

    @Override
    public void onEventWithData(int eventCode, Object... data) {
        switch (eventCode) {
            case 217:
                // An empty payload counts as a failure and is traced with reason 2, without any
                // parsing.
                if (data.length == 0) {
                    callback.onFailed();
                    DataCollector.getInstance().traceEvent("023|001|46|039",
                            ReportParams.fromParam(),
                            ReportParams.peSeParam(110),
                            ReportParams.resultParam(false),
                            ReportParams.reasonParam(2)
                    );
                } else {
                    Logger.debug("CorrectQuestionHandler", data[0].toString());
                    QuestionCalBean bean = parseBean((String) data[0]);
                    // When the host's inner image is not a QuestionCalImageView, the result is
                    // dropped: neither callback method runs and nothing is traced.
                    if (cropHelper.getInnerImage() instanceof QuestionCalImageView) {
                        // A bean lacking data or a detail URL fails through the callback but,
                        // unlike the empty-payload case, traces no event.
                        if (bean == null || bean.getData() == null || bean.getData().getDetailUrl() == null) {
                            callback.onFailed();
                        } else {
                            ((QuestionCalImageView) cropHelper.getInnerImage()).setData(bean.getData(), bean.getData().getRotateAngle());
                            // The image view gets the data and rotation angle before onResult
                            // reports the wrong-area count from countExpAreas and the detail URL.
                            callback.onResult(countExpAreas(bean), bean.getData().getDetailUrl());
                            DataCollector.getInstance().traceEvent("023|001|46|039",
                                    ReportParams.fromParam(),
                                    ReportParams.peSeParam(110),
                                    ReportParams.resultParam(true)
                            );
                        }
                    }
                }
                break;

            case 10007:
                cropHelper.getCropView().setIntercept(true);
                break;

            // Any other event code, with or without data, is treated as a failure.
            default:
                callback.onFailed();
                break;
        }
    }

    /**
     * Returns null when Gson rejects the text, so callers must null-check; Gson also yields null
     * for an empty string.
     */
    private QuestionCalBean parseBean(String json) {
        QuestionCalBean bean;
        try {
            bean = new Gson().fromJson(json, QuestionCalBean.class);
        } catch (JsonSyntaxException e) {
            Logger.error("CorrectQuestionHandler", "failed to parse result");
            bean = null;
        }
        return bean;
    }

    /**
     * Counts the areas whose type equals QuestionCalImageView.WRONG; for areas typed WRONG, other,
     * WRONG the result is 2, and a missing area list gives 0. The caller has already checked
     * getData() for null.
     */
    private int countExpAreas(QuestionCalBean bean) {
        int num = 0;
        if (bean != null && bean.getData().getExpAreas() != null) {
            for (QuestionCalBean.DataBean.ExpAreasBean expArea : bean.getData().getExpAreas()) {
                if (expArea.getExpType() == QuestionCalImageView.WRONG) {
                    num++;
                }
            }
        }
        return num;
    }

    @Override
    public void onEvent(int what, int eventCode) {
        switch (eventCode) {
            case 217:
                // Failure code 217 is traced with the supplied what as the reason, and only when a
                // callback is set.
                if (callback != null) {
                    callback.onFailed();
                    DataCollector.getInstance().traceEvent("023|001|46|039",
                            ReportParams.fromParam(),
                            ReportParams.peSeParam(110),
                            ReportParams.resultParam(false),
                            ReportParams.reasonParam(what)
                    );
                }
                break;

            case 10007:
                cropHelper.getCropView().setIntercept(true);
                break;

            default:
                callback.onFailed();
                break;
        }
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    /**
     * Receives the outcome: onResult gets the number of wrong areas and the detail URL, and
     * onFailed covers the failure branches.
     */
    public interface CorrectionCallback {
        void onFailed();

        void onResult(int num, String url);
    }
}
