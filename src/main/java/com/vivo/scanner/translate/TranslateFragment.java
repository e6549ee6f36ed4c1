/*
 * Runs the translate scan mode, with two tabs. Tab 0 is live translation: a single-thread
 * scheduler grabs the current preview frame at a 100 ms fixed delay and hands it to the presenter,
 * which draws onto the overlay view. Tab 1 (menu mode) stops that loop, and captured or picked
 * images go to CropActivity instead. The language pair comes from the swap button or
 * LanguageChooseDialog, is stored as translateType plus display names, and is saved to the
 * "user_info" preferences on change and on stop and loaded on start. startPreview selects a tab,
 * which starts or stops translation; isReady then schedules the capture task only once a scheduler
 * exists.
 */
package com.vivo.scanner.translate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.cameratest.GraphicResult;
import com.evrovan.cameratest.OverlayView;
import com.evrovan.header.TranslateContract;
import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.common.StringPair;
import com.vivo.scanner.crop.CropActivity;
import com.vivo.scanner.util.BitmapUtil;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.util.LanguageUtils;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.MediaPathResolver;
import com.vivo.scanner.util.PreferenceHelper;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.util.ScreenSize;
import com.vivo.scanner.util.ViewLayoutUtils;
import com.vivo.scanner.view.BaseScanFragment;
import com.vivo.scanner.widget.TabSelector;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TranslateFragment extends BaseScanFragment implements View.OnClickListener,
        TranslateView, TabSelector.OnTabSelectedListener {

    private static final String CAPTURE_TRANSLATE_TIME = "00008|039";

    private RelativeLayout languageLayout;
    private TextView fromLanguageView;
    private TextView toLanguageView;
    private ImageView swapButton;
    private ImageView moreButton;
    private OverlayView overlayView;
    private TranslatePresenter translator;
    /**
     * Created in startTranslation and shut down and nulled in stopTranslation. Its non-null state
     * also gates isReady and OverlayHandler.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Non-null while the capture loop is scheduled, which keeps isReady from scheduling a second
     * loop.
     */
    private ScheduledFuture scheduledTask;
    /**
     * Bound to the main looper so the capture task, running on the scheduler thread, can have the
     * overlay shown on the UI thread.
     */
    private Handler uiHandler;

    private TabSelector modeSelector;

    /**
     * Starts as English-to-Chinese; loadSettings and updateLanguages overwrite it.
     */
    private int translateType = TranslateContract.ENGLISH_2_CHINESE;
    /**
     * The display names of the current pair; saveSettings converts them to codes and
     * CaptureTranslateTask converts them to an index.
     */
    private String fromLanguage;
    private String toLanguage;

    /**
     * Set by onTabSelected and initially by onCreateView; it switches swap, touch-lock, stop and
     * isReady behaviour.
     */
    private boolean menuMode = false;

    @Override
    public String getTitle() {
        return ScanApplication.getInstance().getResources().getString(R.string.translate);
    }

    @Override
    public int getModelId() {
        // The returned id depends on menuMode; 111 is the same value onCreateView compares against
        // the host's id.
        return menuMode ? 111 : 104;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_menu_translate;
    }

    /**
     * Places the tab selector relative to the preview bottom: margin = screen height - rect.bottom
     * - marginBottom. For example, 2340 - 2000 - 60 gives 280.
     */
    @Override
    public void setPreviewRect(Rect rect) {
        super.setPreviewRect(rect);
        host.getTitleView().setVisibility(View.VISIBLE);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.tran_switch_margin_buttom);
        ViewLayoutUtils.setBottomMargin(modeSelector, ScreenSize.getHeight() - rect
                .bottom - marginBottom);
        modeSelector.setVisibility(View.VISIBLE);
        modeSelector.requestLayout();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ScanApplication.getInstance().initCertificate();
        View v = inflater.inflate(R.layout.model_translate, container, false);
        this.initViews(v);
        // initViews runs first, since it creates the presenter and the views; menuMode then
        // follows the host's current model id.
        this.menuMode = (111 == host.getModeInfo().getModelId());
        return v;
    }

    @Override
    public int getPreviewMode() {
        return 2;
    }

    @Override
    public int getCameraFacing() {
        return 3;
    }

    @Override
    public int getFocusMode() {
        return 2;
    }

    /**
     * Records the start time that stopPreview reports as elapsed time. The tab is set on the
     * selector and onTabSelected is also called directly, so translation starts or stops here.
     */
    @Override
    protected void startPreview() {
        lastResumeTime = System.currentTimeMillis();
        ReportParams.setPage(104);
        if (this.menuMode) {
            modeSelector.setSelectorTab(1);
            onTabSelected(1);
        } else {
            modeSelector.setSelectorTab(0);
            onTabSelected(0);
        }
    }

    /**
     * In menu mode, translation was already stopped when tab 1 was selected.
     */
    @Override
    protected void stopPreview() {
        if (!this.menuMode) {
            this.stopTranslation();
        }
        DataCollector.getInstance().traceEvent("016|001|28|039",
                ReportParams.fromParam(),
                ReportParams.useTimeParam(System.currentTimeMillis() - lastResumeTime));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is created in initViews and released here along with the view.
        this.translator.release();
    }

    /**
     * Returns false when no file info or an empty value is found; otherwise it hides the overlay,
     * clears the mode's data and opens the crop screen with the file's key and value.
     */
    @Override
    public boolean onPickResult(Intent data) {
        StringPair filePath = MediaPathResolver
                .getMediaFileInfo(data);
        if (filePath != null && !TextUtils.isEmpty(filePath.getValue())) {
            overlayView.setVisibility(View.GONE);
            DataManager.getInstance(mode).reset();
            CropActivity.startWithImage(getActivity(), this.getModelId(),
                    filePath.getKey(), filePath.getValue(), mode);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showResult(GraphicResult result) {
    }

    @Override
    public void showError(String hintText) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        // Data is reset before the new origin bitmap is stored, so nothing from an earlier capture
        // is left with it.
        DataManager.getInstance(mode).reset();
        DataManager.getInstance(mode).setOriginBitmap(bitmap);
        CropActivity.startFromCamera(getActivity(), this.getModelId(), mode, previewRect);
    }

    /**
     * Only live mode reacts: locking starts the host controller and unlocking stops it. Without a
     * host or controller the call does nothing.
     */
    @Override
    public void setTouchLocked(boolean touchLocked) {
        if (!this.menuMode) {
            if (host == null || host.getController() == null) {
                return;
            }
            if (touchLocked) {
                host.getController().start();
            } else {
                host.getController().stop();
            }
        }
    }

    @Override
    public boolean isReady() {
        Logger.debug("TranslateModel", "onStable");
        // The task is scheduled only when startTranslation has created the scheduler, no task is
        // running yet and live mode is on. It starts immediately and repeats 100 ms after each run
        // ends.
        if (scheduler != null && scheduledTask == null && !this.menuMode) {
            scheduledTask = scheduler.scheduleWithFixedDelay(new TranslateFragment
                    .CaptureTranslateTask(), 0, 100, TimeUnit.MILLISECONDS);
        }
        return super.isReady();
    }

    private void initViews(View v) {

        // The defaults are English to Chinese until loadSettings finds a saved type.
        fromLanguage = getResources().getString(R.string.lan_en);
        toLanguage = getResources().getString(R.string.lan_zh);
        languageLayout = (RelativeLayout) v.findViewById(R.id.language_layout);
        fromLanguageView = (TextView) v.findViewById(R.id.from_language_textView);
        toLanguageView = (TextView) v.findViewById(R.id.to_language_textView);
        swapButton = (ImageView) v.findViewById(R.id.trade_language_imageView);
        moreButton = (ImageView) v.findViewById(R.id.more_language_imageView);
        overlayView = (OverlayView) v.findViewById(R.id.overlayView);
        modeSelector = (TabSelector) v.findViewById(R.id.switch_menu);
        swapButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // The hole-screen check runs after the notch check, so on a device matching both its
        // margin replaces the other one.
        if (!DisplayUtil.hasNotch()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                    languageLayout.getLayoutParams();
            int topMarginWithGroove = getResources().getDimensionPixelOffset(R.dimen
                    .top_bar_btn_margin_toiop_with_groove);
            params.setMargins(0, topMarginWithGroove, 0, 0);
        }

        if (DisplayUtil.isHoleScreen()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                    languageLayout.getLayoutParams();
            int topMarginWithHole = getResources().getDimensionPixelOffset(R.dimen
                    .top_bar_btn_margin_top_with_hole);
            params.setMargins(0, topMarginWithHole, 0, 0);
        }

        uiHandler = new TranslateFragment.OverlayHandler(Looper.getMainLooper());
        translator = new TranslatePresenterImpl(this, ScanApplication.getInstance());

        // Initialised with the default type; loadSettings later sets the views from a saved type,
        // and the capture task pushes its own index on every frame.
        translator.init(translateType);
        modeSelector.setTabTextSize(12);
        modeSelector.setTabText(0, getString(R.string.translate_mode_common));
        modeSelector.setTabText(1, getString(R.string.translate_mode_menu));
        modeSelector.setTabSelectorListener(this);
    }

    /**
     * Loads the saved pair, binds the presenter's service and starts the controller. The scheduler
     * is created lazily and reused, but the capture task itself is only scheduled later by
     * isReady.
     */
    private void startTranslation() {
        this.keepScreenOn();
        this.loadSettings();
        this.translator.bindService();
        this.host.getController().start();

        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
    }

    /**
     * cancel(true) interrupts a capture in progress. Nulling the scheduler after shutdownNow makes
     * OverlayHandler ignore late show messages and keeps isReady from rescheduling until
     * startTranslation runs again.
     */
    private void stopTranslation() {
        this.saveSettings();
        this.clearKeepScreen();
        this.host.getController().stop();
        if (scheduledTask != null) {
            scheduledTask.cancel(true);
            scheduledTask = null;
        }

        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        this.translator.unbindService();

        // The event is reported only when the overlay was visible, that is, when live translation
        // had shown output during this session.
        if (overlayView.getVisibility() == View.VISIBLE) {
            DataCollector.getInstance().singleEvent(CAPTURE_TRANSLATE_TIME,
                    ReportParams.fromParam(),
                    ReportParams.idNdParam(fromLanguage),
                    ReportParams.trNdParam(toLanguage));
        }

        overlayView.setVisibility(View.GONE);
        overlayView.clear();
    }

    /**
     * Only a stored translateType is read; the two names are derived from it through
     * TranslateContract. The fromLan and toLan codes written by saveSettings are not read here.
     */
    private void loadSettings() {
        PreferenceHelper helper = new PreferenceHelper(ScanApplication.getInstance());
        Map<String, ?> userInfo = helper.load("user_info");

        if (userInfo.get("translateType") != null) {
            // The cast holds for values written by saveSettings, which stores translateType as an
            // int.
            translateType = (Integer) userInfo.get("translateType");
            fromLanguage = LanguageUtils.getLanguageNameByIndex(TranslateContract
                    .getSourceLanguage(translateType), getActivity());
            fromLanguageView.setText(fromLanguage);
            toLanguage = LanguageUtils.getLanguageNameByIndex(TranslateContract
                    .getDestLanguage(translateType), getActivity());
            toLanguageView.setText(toLanguage);

        }
    }

    /**
     * Overwrites "user_info" with the type and with language codes looked up from the current
     * display names.
     */
    private void saveSettings() {
        Map<String, Object> userInfo = new HashMap();
        userInfo.put("translateType", translateType);
        String fromCode = LanguageUtils.getLanguageCodeByName(fromLanguage, ScanApplication
                .getInstance());
        String toCode = LanguageUtils.getLanguageCodeByName(toLanguage, ScanApplication
                .getInstance());
        userInfo.put("fromLan", fromCode);
        userInfo.put("toLan", toCode);
        PreferenceHelper helper = new PreferenceHelper(ScanApplication.getInstance());
        helper.save("user_info", userInfo);

    }

    @Override
    public void onClick(View v) {
        // Swap reads the labels, not the fields. For example, labels English and Chinese lead to
        // updateLanguages(Chinese, English). In menu mode a toast is shown instead.
        switch (v.getId()) {
            case R.id.trade_language_imageView:
                if (this.menuMode) {
                    Toast.makeText(getContext(), R.string.not_support_type_tips,
                            Toast.LENGTH_SHORT).show();
                } else {
                    String tmp = toLanguageView.getText().toString();
                    updateLanguages(tmp, fromLanguageView.getText().toString());
                }
                break;
            case R.id.more_language_imageView:
                if (getContext() == null) {
                    return;
                }
                // type true gives the dialog its short language lists; the listener is attached
                // after show, which works because the dialog reads it only on confirm.
                LanguageChooseDialog dialog = new LanguageChooseDialog(getContext(), fromLanguage,
                        toLanguage, true);
                dialog.show();
                dialog.setListener(new WeakConfirmListener(this));
                break;
            default:
                break;
        }
    }

    /**
     * Updates the labels and fields, recomputes translateType from the two names, pushes it to the
     * presenter and saves right away. Without a context nothing changes.
     */
    private void updateLanguages(String fromLanguage, String toLanguage) {
        if (getContext() == null) {
            return;
        }
        fromLanguageView.setText(fromLanguage);
        toLanguageView.setText(toLanguage);
        this.fromLanguage = fromLanguage;
        this.toLanguage = toLanguage;
        this.translateType = LanguageUtils.getLanguageSwitchIndex(this.fromLanguage, this
                .toLanguage, getContext());
        this.translator.setTranslateType(translateType);
        this.saveSettings();
    }

    /**
     * Tab 0 starts live translation. Tab 1 stops it and resets only the labels to English and
     * Chinese; the fromLanguage and toLanguage fields keep their values.
     */
    @Override
    public void onTabSelected(int position) {
        switch (position) {
            case 0:
                menuMode = false;
                host.getTitleView().setText(R.string.translate_title);
                startTranslation();
                moreButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                menuMode = true;
                host.getTitleView().setText(R.string.menu_type_tips);
                stopTranslation();
                fromLanguageView.setText(R.string.lan_en);
                toLanguageView.setText(R.string.lan_zh);
                moreButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void clearKeepScreen() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void keepScreenOn() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Holds the fragment through a WeakReference, so the dialog's listener does not keep the
     * fragment reachable; once it has been collected, a confirm is ignored.
     */
    private static class WeakConfirmListener implements LanguageChooseDialog.OnConfirmListener {
        private WeakReference<TranslateFragment> fragmentRef;

        WeakConfirmListener(TranslateFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onConfirm(String fromLanguage, String toLanguage) {
            TranslateFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // The new pair is applied only while the fragment's current names are set.
            if (fragment.fromLanguage != null && fragment.toLanguage != null) {
                fragment.updateLanguages(fromLanguage, toLanguage);
            }
        }
    }

    private class OverlayHandler extends Handler {
        OverlayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 1: show the overlay view
            if (msg.what == 1 && scheduler != null) {
                // Shown only while the scheduler exists, so a message that arrives after
                // stopTranslation does not bring the overlay back.
                overlayView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created in isReady, where it captures the activity once. Each run takes the current preview
     * frame; a null bitmap or an unsupported device skips that tick.
     */
    class CaptureTranslateTask implements Runnable {
        private Activity activity = TranslateFragment.this.getActivity();

        CaptureTranslateTask() {
        }

        @Override
        public void run() {
            Bitmap bitmap = TranslateFragment.this.host.getCurrentFrame().getBitmap();
            if (bitmap != null && BitmapUtil.isSupported(this.activity)) {
                // The show message is sent only while the overlay is hidden, so repeated ticks do
                // not queue more messages.
                if (TranslateFragment.this.overlayView.getVisibility() != View.VISIBLE) {
                    TranslateFragment.this.uiHandler.sendEmptyMessage(1);
                }
                // The type index is recomputed from the current names on every frame, so a
                // language change applies from the next frame on.
                int index = LanguageUtils.getLanguageSwitchIndex(TranslateFragment.this
                                .fromLanguage, TranslateFragment.this.toLanguage,
                        this.activity);
                TranslateFragment.this.translator.setTranslateType(index);
                TranslateFragment.this.translator.handleBitmap(bitmap, TranslateFragment.this
                        .overlayView);
            }
        }
    }
}
