/*
 * Camera screen for the photo question mode, which forwards captured bitmaps and picked images to
 * one of two sub-models chosen by a two-tab selector. onCreate builds both sub-models,
 * onCreateView inflates the tabs and makes the search sub-model current, and onTabSelected swaps
 * the current sub-model, restarts scanning and refreshes the host title with that sub-model's tip.
 * setPreviewRect, onPickResult and onBitmapCaptured read the current sub-model without a null
 * check, so they rely on onCreateView having run; getModelId instead falls back to 106.
 */
package com.vivo.scanner.question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.question.submodel.CorrectQuestionSubModel;
import com.vivo.scanner.question.submodel.QuestionSubModel;
import com.vivo.scanner.question.submodel.SearchQuestionSubModel;
import com.vivo.scanner.view.BaseCaptureActivity;
import com.vivo.scanner.view.BaseScanFragment;
import com.vivo.scanner.widget.TabSelector;

/**
 * 拍照搜题页面Fragment
 *
 */
public class QuestionFragment extends BaseScanFragment implements TabSelector.OnTabSelectedListener {

    /**
     * 拍照搜题
     */
    private QuestionSubModel cameraHandler;
    /**
     * 计算检题
     */
    private QuestionSubModel calcHandler;
    /**
     * camera, calc handler
     */
    private QuestionSubModel currentHandler = null;
    /**
     * Two-tab switch; index 0 selects the search sub-model and index 1 the correction sub-model.
     */
    private TabSelector tabSelector;
    /**
     * Link to the supported question types page, hidden on tab 0 and shown on tab 1 by
     * onTabSelected.
     */
    private TextView supportTypeView;

    @Override
    public String getTitle() {
        return ScanApplication.getInstance().getResources().getString(R.string.question);
    }

    /**
     * 外部ID，默认106
     */
    @Override
    public int getModelId() {
        int modelId = 106;
        if (currentHandler != null) {
            // Once a sub-model is active, the ID comes from its request code, so reports made
            // through getModelId follow the selected tab.
            modelId = currentHandler.getRequestCode();
        }
        return modelId;
    }

    @Override
    public void setPreviewRect(Rect previewRect) {
        super.setPreviewRect(previewRect);
        // Shows the host title bar and sets its text to the active sub-model's tip, which needs
        // currentHandler set by onCreateView.
        host.getTitleView().setVisibility(View.VISIBLE);
        host.getTitleView().setText(currentHandler.getTipsResId());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraHandler = new SearchQuestionSubModel(context);
        calcHandler = new CorrectQuestionSubModel(context);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mode_question, container, false);
        supportTypeView = rootView.findViewById(R.id.support_type);
        // Tapping the link reports code 3 under the current model ID, then opens
        // QuestionTypeActivity.
        supportTypeView.setOnClickListener(view -> {
            ReportParams.reportResult(getModelId(), "3");
            Intent intent = new Intent();
            intent.setClass(context, QuestionTypeActivity.class);
            context.startActivity(intent);

        });
        tabSelector = rootView.findViewById(R.id.selector);
        tabSelector.setTabText(0, getString(R.string.question_tab_left_text));
        tabSelector.setTabText(1, getString(R.string.question_tab_right_text));
        tabSelector.setTabTextSize(15);
        tabSelector.setTabSelectorListener(this);

        int topMargin;

        // The tab selector's top margin depends on the screen cutout: one dimension without a
        // notch, another for a hole-punch screen, a third for other notched screens, each reduced
        // by 8 pixels.
        if (!DisplayUtil.hasNotch()) {
            topMargin = context.getResources().getDimensionPixelOffset(R.dimen.top_bar_btn_margin_toiop_with_groove);
            topMargin -= 8;
        } else if (DisplayUtil.isHoleScreen()) {
            topMargin = context.getResources().getDimensionPixelOffset(R.dimen.top_bar_btn_margin_top_with_hole);
            topMargin -= 8;
        } else {
            topMargin = context.getResources().getDimensionPixelOffset(R.dimen.ai_scan_main_language_layout_margin_top);
            topMargin -= 8;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabSelector.getLayoutParams();
        layoutParams.setMargins(0, topMargin, 0, 0);
        tabSelector.setLayoutParams(layoutParams);

        // Search is the starting sub-model each time the view is created.
        currentHandler = cameraHandler;
        return rootView;
    }

    @Override
    public boolean onPickResult(Intent data) {
        // Timing starts before the picked image is handed to the active sub-model with the current
        // mode.
        ReportParams.startTiming();
        return currentHandler.handleIntent(data, mode);
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        // The captured frame goes to the active sub-model together with the current mode and
        // preview rectangle.
        currentHandler.handleBitmap(bitmap, mode, previewRect);
    }

    @Override
    protected void startPreview() {
        super.startPreview();
        // The AI SDK is initialised after the base preview starts, on every preview start.
        ScanApplication.getInstance().initAiSdk();
    }

    @Override
    protected void stopPreview() {
        super.stopPreview();
        // Leaving the preview traces how long the screen was shown, measured from lastResumeTime
        // to now.
        DataCollector.getInstance().traceEvent(
                "013|001|28|039",
                ReportParams.fromParam(),
                ReportParams.useTimeParam(System.currentTimeMillis() - lastResumeTime)
        );
    }

    @Override
    public void setTouchLocked(boolean lock) {
        super.setTouchLocked(lock);
    }

    @Override
    public void onTabSelected(int index) {
        // Any tab change restarts scanning when the host is a BaseCaptureActivity, before the
        // sub-model is swapped.
        if (getActivity() instanceof BaseCaptureActivity) {
            ((BaseCaptureActivity) getActivity()).restartScanning();

        }
        switch (index) {
            case 0:
                currentHandler = cameraHandler;
                supportTypeView.setVisibility(View.GONE);
                break;
            case 1:
                currentHandler = calcHandler;
                supportTypeView.setVisibility(View.VISIBLE);
                break;
            // Other indexes keep the current sub-model, yet the title below is still refreshed.
            default:
                break;
        }
        host.getTitleView().setText(currentHandler.getTipsResId());
    }

    @Override
    public int getPreviewMode() {
        return 1;
    }


    @Override
    public int getIconRes() {
        return R.drawable.ic_menu_question;
    }

    @Override
    public void reset() {

    }
}
