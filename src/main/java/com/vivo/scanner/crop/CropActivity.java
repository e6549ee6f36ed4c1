/*
 * Runs a crop-and-recognize screen for an image that comes either from a camera capture held in
 * the per-mode DataManager or from a stored image id and path. A CropImageSource loads the image,
 * and a Recognizer paired with a CropCallback handler, both chosen by the integer type extra,
 * processes it. Recognizer results return through onResult, which sends them to the handler, and
 * the handler reaches back through the CropHost getters. Listeners are attached in onResume and
 * cleared in onPause, which also cancels recognition. A scan animation or flash-point overlay, a
 * loading spinner and a connectivity receiver show progress and network state.
 */
package com.vivo.scanner.crop;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.scanner.R;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.util.ViewLayoutUtils;
import com.vivo.scanner.crop.base.CropImageSource;
import com.vivo.scanner.crop.base.CropListener;
import com.vivo.scanner.crop.base.loader.CameraCropLoader;
import com.vivo.scanner.crop.base.loader.GlideCropLoader;
import com.vivo.scanner.crop.engine.Recognizer;
import com.vivo.scanner.crop.engine.ResultCallback;
import com.vivo.scanner.crop.contact.ContactsCardAnalyzer;
import com.vivo.scanner.crop.contact.ContactsCardRecognizer;
import com.vivo.scanner.crop.contact.DetectRegionRecognizer;
import com.vivo.scanner.crop.contact.IrRecognizer;
import com.vivo.scanner.crop.contact.NoopRecognizer;
import com.vivo.scanner.crop.contact.PicAnalysisRecognizer;
import com.vivo.scanner.crop.contact.QuestionCalRecognizer;
import com.vivo.scanner.crop.contact.TranslateRecognizer;
import com.vivo.scanner.crop.callback.CropCallback;
import com.vivo.scanner.crop.c.result.CorrectQuestionHandler;
import com.vivo.scanner.crop.c.result.CropResultHandler;
import com.vivo.scanner.crop.c.result.DocumentCorrectHandler;
import com.vivo.scanner.crop.c.result.EmptyResultHandler;
import com.vivo.scanner.crop.c.result.GoodsResultHandler;
import com.vivo.scanner.crop.c.result.NameCardResultHandler;
import com.vivo.scanner.crop.c.result.TranslateResultHandler;
import com.vivo.scanner.crop.c.result.WifiResultHandler;
import com.vivo.scanner.crop.geometry.NoteEngineUtils;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.widget.FlashPointLayout;
import com.vivo.scanner.widget.OCRCropView;
import com.vivo.scanner.widget.ProgressView;
import com.vivo.scanner.widget.RegionSelector;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The activity is its own listener for the loader (CropListener), the recognizer (ResultCallback)
 * and the question handler (CorrectionCallback), and it is the CropHost passed to every handler it
 * builds.
 */
public class CropActivity extends FragmentActivity
        implements ResultCallback, CropListener,
        CorrectQuestionHandler.CorrectionCallback, CropHost {

    private static final String TAG = "CropActivity";

    private ImageView sourceImage;
    private ImageView backView;
    private ImageView scanView;
    private OCRCropView cropView;
    private View loadingLayout;
    private ProgressView progressView;
    private TextView alertText;
    private ImageView searchImage;
    private View searchViewParent;
    private FrameLayout flashPointContainer;
    private FlashPointLayout flashPointView;
    private ImageView innerImage;
    private TextView detailText;
    private View baiduLogo;

    /**
     * Chooses the camera or stored-image branch in initCropper, flash point or scan animation as
     * progress feedback, and whether resultBitmap is recycled in onDestroy.
     */
    private boolean fromCamera;
    /**
     * Read from the "type" extra with default 0; initPresenters maps it to a recognizer/handler
     * pair, and unmatched values get the no-op pair.
     */
    private int type;
    /**
     * Key for DataManager.getInstance, and passed into most recognizers and handlers, so all of
     * them share one mode's state.
     */
    private int mode;
    /**
     * Only the camera launcher sets this extra, so it is null for stored images.
     */
    private Rect scanRect;
    private String imageId;
    private String imagePath;

    private BroadcastReceiver networkReceiver;
    /**
     * The rect from onRectReady, reused as the scan-animation bounds when recognition is
     * restarted.
     */
    private Rect cropRect;
    private Bitmap originBitmap;
    /**
     * The last bitmap handed to the recognizer; it is replaced on every new pass.
     */
    private Bitmap resultBitmap;
    private CropImageSource cropper;
    private CropTranslatePanel translateHelper;
    private Recognizer scanPresenter;
    private CropCallback cropProcessor;
    private Dialog noNetworkDialog;
    private ValueAnimator scanAnimator;
    /**
     * True only between onResume and onPause, so showLoading never starts the spinner while
     * paused.
     */
    private boolean resumed;
    /**
     * Set by showResultPanel(false); onResume then replays it as showResultPanel(true).
     */
    private boolean showPending = false;
    /**
     * Set once a question result is displayed, so onPause stops queuing the result panel after
     * that.
     */
    private boolean resultShown = false;

    /**
     * The extra keys here must match those read in readIntentExtras; type and mode select the
     * recognizer and the DataManager instance.
     */
    public static void startWithImage(Context context, int type, String imageId, String path, int mode) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra("from_camera", false);
        intent.putExtra("type", type);
        intent.putExtra("imageId", imageId);
        intent.putExtra("path", path);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    /**
     * No bitmap travels in the intent: initCropper reads the capture from
     * DataManager.getInstance(mode), so the caller must store it there first or the activity
     * finishes.
     */
    public static void startFromCamera(Context context, int type, int mode, Rect scanRect) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra("from_camera", true);
        intent.putExtra("type", type);
        intent.putExtra("scan_rect", scanRect);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before initPresenters and initCropper, which depend on type,
        // mode and fromCamera. initPresenters runs before initCropper so scanPresenter,
        // cropProcessor and innerImage exist before the loader is built with this activity as its
        // callback.
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        setContentView(R.layout.activity_crop);
        bindViews();
        setupWindow();
        setupCropCallback();
        readIntentExtras();
        initPresenters();
        initCropper();
        registerNetworkReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "onStart");
        // Paired with scanPresenter.stop() in onStop, so the recognizer is set up again after
        // every return to the foreground.
        scanPresenter.init(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        resumed = true;
        // A camera capture can be recycled while the activity is in the background, so it is
        // checked again on every resume.
        if (fromCamera) {
            checkBitmap();
        }

        if (showPending) {
            showResultPanel(true);
        }

        // Attached here and cleared in onPause, so loader and recognizer callbacks only reach a
        // resumed activity.
        cropper.setListener(this);
        scanPresenter.setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        Logger.info(TAG, "onPause");
        cropper.setListener(null);
        scanPresenter.setListener(null);
        // Cancelling recognition alone leaves the overlays running, so the scan feedback and
        // spinner are stopped as well.
        scanPresenter.cancel();
        stopScanning();
        hideLoading();

        // Until a question result has been shown, this only sets showPending, and onResume then
        // shows the search button again.
        if (!resultShown) {
            showResultPanel(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        scanPresenter.stop();
        Logger.info(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
        // Resets the shared per-mode state that the camera screen filled and the handlers read.
        DataManager.getInstance(mode).reset();

        // Only the camera path recycles the last recognized bitmap; on the stored-image path it is
        // left to the loader.
        if (resultBitmap != null && !resultBitmap.isRecycled() && fromCamera) {
            resultBitmap.recycle();
        }

        // Pairs with the registration made in onCreate.
        unregisterReceiver(networkReceiver);
    }

    /**
     * Because && binds tighter than ||, this finishes when the shared capture is null or recycled,
     * or when the bitmap the loader was built with has since been recycled. A null originBitmap
     * alone does not finish.
     */
    private void checkBitmap() {
        Bitmap bitmap = DataManager.getInstance(mode).getOriginBitmap();
        if (bitmap == null || bitmap.isRecycled() || originBitmap != null && originBitmap.isRecycled()) {
            Logger.error(TAG, "bitmap is null");
            finish();
        }
    }

    private void bindViews() {
        sourceImage = findViewById(R.id.source_image);
        backView = findViewById(R.id.back_view);
        searchImage = findViewById(R.id.search_image);
        scanView = findViewById(R.id.scan_view);
        cropView = findViewById(R.id.crop_view);
        loadingLayout = findViewById(R.id.loading_layout);
        progressView = findViewById(R.id.progress_view);
        alertText = findViewById(R.id.alert_textView);
        searchViewParent = findViewById(R.id.search_view_parent);
        flashPointContainer = findViewById(R.id.flash_point_layout);
        detailText = findViewById(R.id.show_detail);
        baiduLogo = findViewById(R.id.baidu_logo);

        // Routing the click through onBackPressed means the back button also reports the finish
        // event.
        backView.setOnClickListener(view -> onBackPressed());
        searchImage.setOnClickListener(view -> cropAndShow());
        DisplayUtil.setViewNightMode(cropView, 0);
    }

    private void setupWindow() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); // 代表让应用的主体内容占用系统状态栏的空间
        window.setStatusBarColor(Color.TRANSPARENT);
        // layoutInDisplayCutoutMode exists only from API 28, so older devices keep the default
        // cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //开启刘海屏全屏显示
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Registered at runtime for CONNECTIVITY_ACTION and unregistered in onDestroy.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private void setupCropCallback() {
        // Runs when the crop view finishes its animation. While the handler is still running, it
        // rectifies the cropped bitmap to the current region and recognizes it again. Otherwise it
        // shows the search button, and the alert text only for type 106.
        RegionSelector.Listener resultCallback = () -> {
            if (cropProcessor.isRunning()) {
                showLoading();
                resultBitmap = NoteEngineUtils.rectifyBitmap(cropper.getCroppedBitmap(), cropView.getRegion());
                scanPresenter.processWithArgs(resultBitmap);
            } else {
                alertText.setVisibility(type == 106 ? View.VISIBLE : View.GONE);
                searchImage.setVisibility(View.VISIBLE);
            }
        };
        cropView.setOnAnimationListener(resultCallback);
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity changes are ignored entirely when QRCodeUtils reports no network
            // permission, so the dialog never appears in that state.
            if (!QRCodeUtils.hasAuthNetPermission()) {
                return;
            }

            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
                    noNetworkDialog.dismiss();
                }
            } else {
                showNoNetworkDialog();
                hideLoading();
                stopScanning();
            }
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        fromCamera = intent.getBooleanExtra("from_camera", false);
        type = intent.getIntExtra("type", 0);
        // Missing extras default to false and 0, and type 0 falls to the no-op pair in
        // initPresenters.
        mode = intent.getIntExtra("mode", 0);
        scanRect = intent.getParcelableExtra("scan_rect");

        // For camera launches imageId and imagePath stay null; GlideCropLoader is only built when
        // they were read.
        if (!fromCamera) {
            imageId = intent.getStringExtra("imageId");
            imagePath = intent.getStringExtra("path");
        }
        // Records the source in DataManager: 0 for a camera capture, 1 for a stored image.
        DataManager.getInstance(mode).setType(fromCamera ? 0 : 1);
    }

    /**
     * Used only for types 104 and 111. It hides the search row, inflates the inner image and
     * attaches the translate panel over it. A language change re-runs recognition on the whole
     * source bitmap with the chosen language pair.
     */
    private void initTranslateView() {
        searchViewParent.setVisibility(View.GONE);
        translateHelper = new CropTranslatePanel();
        translateHelper.setMenuMode(type == 111);
        translateHelper.setFromCamera(fromCamera);
        // Each ViewStub can inflate once. This stub is inflated here or in the type 110 branch of
        // initPresenters, and never in both.
        ViewStub viewStub = findViewById(R.id.inner_image_stub);
        View view = viewStub.inflate();
        innerImage = view.findViewById(R.id.inner_image);
        translateHelper.attach(this, (ViewStub) findViewById(R.id.translate_view_stub), innerImage);
        translateHelper.setListener(new CropTranslatePanel.Callback() {
            @Override
            public void onLanguageChanged(String src, String dest) {
                startScanning(cropRect);
                // The source bitmap is used rather than the cropped one, so the whole image is
                // translated again and the panel gets the same bitmap as its original.
                resultBitmap = cropper.getSourceBitmap();
                translateHelper.setOriginalBitmap(resultBitmap);
                scanPresenter.processWithArgs(resultBitmap, src, dest);
            }

            @Override
            public void onImageReady(Bitmap translation) {
                stopScanning();
            }
        });
        innerImage.setOnClickListener(v -> translateHelper.toggleTranslation());
    }

    private void initCropper() {
        // On the camera path the loader is built before the null check, so cropper is never null
        // in later lifecycle callbacks even when finish() is called.
        if (fromCamera) {
            originBitmap = DataManager.getInstance(mode).getOriginBitmap();
            cropper = new CameraCropLoader(this, originBitmap, this, scanRect);
            if (originBitmap == null || originBitmap.isRecycled()) {
                Logger.error(TAG, "mOriginBitmap is null");
                finish();
            } else {
                cropper.loadInto(sourceImage);
            }
        } else {
            // The stored-image path has no early finish; a failed load arrives later through
            // onLoadFailed.
            cropper = new GlideCropLoader(this, imageId, imagePath, this);
            cropper.loadInto(sourceImage);
        }
    }

    private void initPresenters() {
        boolean showInner;
        // Each branch sets scanPresenter, cropProcessor and whether cropView draws its outline.
        // The default branch fills both with no-op objects, so later calls never hit null.
        switch (type) {
            case 104:
            case 111:
                // Types 104 and 111 share the translate pair; showInner is true only for 111. For
                // example, type 104 builds TranslateRecognizer(false).
                showInner = type == 111;
                scanPresenter = new TranslateRecognizer(showInner);
                cropProcessor = new TranslateResultHandler(this, this, showInner);
                initTranslateView();
                cropView.setNeedDraw(false);
                break;

            case 103:
                scanPresenter = new DetectRegionRecognizer();
                cropProcessor = new DocumentCorrectHandler(this, this, mode);
                cropView.setNeedDraw(true);
                break;

            case 108:
                scanPresenter = new ContactsCardRecognizer(mode);
                cropProcessor = new NameCardResultHandler(this, this, mode);
                cropView.setNeedDraw(true);
                break;

            case 109:
                scanPresenter = new ContactsCardAnalyzer(mode);
                cropProcessor = new WifiResultHandler(this, this, mode);
                cropView.setNeedDraw(true);
                break;

            // Types 106 and 107 use the same recognizer and handler classes, and differ only in
            // the code (204 or 202) passed to both.
            case 106:
                scanPresenter = new IrRecognizer(204, mode);
                cropProcessor = new CropResultHandler(this, this, 204);
                cropView.setNeedDraw(true);
                break;

            case 107:
                scanPresenter = new IrRecognizer(202, mode);
                cropProcessor = new CropResultHandler(this, this, 202);
                cropView.setNeedDraw(true);
                break;

            case 110:
                scanPresenter = new QuestionCalRecognizer(mode);
                cropProcessor = new CorrectQuestionHandler(this, this, this);
                // The question type needs innerImage for its overlay but not the translate panel,
                // so it inflates the stub directly.
                innerImage = ((ViewStub) findViewById(R.id.inner_image_stub)).inflate()
                        .findViewById(R.id.inner_image);
                cropView.setNeedDraw(false);
                break;

            case 102:
                scanPresenter = new PicAnalysisRecognizer();
                cropProcessor = new GoodsResultHandler(this, this, mode);
                cropView.setNeedDraw(true);
                break;

            default:
                scanPresenter = new NoopRecognizer();
                cropProcessor = new EmptyResultHandler();
                cropView.setNeedDraw(true);
                break;
        }
    }

    /**
     * Sends an analytics event for types 106 and 108, then starts recognition. Type 110 on a
     * stored image sends the whole source bitmap with the scan animation over cropRect. Every
     * other case sends the rectified crop with the spinner.
     */
    private void cropAndShow() {
        if (106 == type) {
            DataCollector.getInstance().traceEvent(
                    "014|001|28|039",
                    ReportParams.fromParam(),
                    ReportParams.adjustParam(mode));
        } else if (108 == type) {
            DataCollector.getInstance().traceEvent(
                    "021|002|02|039",
                    ReportParams.fromParam(),
                    ReportParams.adjustParam(mode),
                    ReportParams.algorithmTypeParam(mode));
        }

        if (110 == type && !fromCamera) {
            startScanning(cropRect);
            resultBitmap = cropper.getSourceBitmap();
            scanPresenter.processWithArgs(resultBitmap);
            searchImage.setVisibility(View.GONE);
        } else {
            // Without a usable cropped bitmap this returns silently, leaving the search button
            // visible for another try.
            if (cropper.getCroppedBitmap() == null || cropper.getCroppedBitmap().isRecycled()) {
                Logger.debug(TAG, "cropBitmap is null or recycled");
                return;
            }
            showLoading();
            resultBitmap = NoteEngineUtils.rectifyBitmap(cropper.getCroppedBitmap(), cropView.getRegion());
            scanPresenter.processWithArgs(resultBitmap);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the report is then sent with "2" for types 104 and
        // 110 and "1" for every other type.
        super.onBackPressed();
        String finishType;
        if (type == 104 || type == 110) {
            finishType = "2";
        } else {
            finishType = "1";
        }
        ReportParams.reportTextEvent(type, finishType);
    }

    @Override
    public void onRectReady(Rect rect) {
        // The scan view is sized to the crop rect, and its right margin reuses rect.left for equal
        // side margins. For example, left 40 gives 40 on both sides.
        ViewLayoutUtils.setSize(scanView, rect.width(), rect.height());
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) scanView.getLayoutParams();
        marginLayoutParams.setMargins(rect.left, rect.top, rect.left, 0);
        cropRect = rect;
        startScanning(rect);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Posting to sourceImage runs processing on the UI thread after the current message, not
        // inside the loader's callback.
        sourceImage.post(() -> scanPresenter.process(bitmap));
    }

    @Override
    public void onLoadFailed() {
        stopScanning();
    }

    @Override
    public void setTopMargin(int topMargin) {
        ViewGroup.MarginLayoutParams paramsLayout = (ViewGroup.MarginLayoutParams) backView.getLayoutParams();
        paramsLayout.setMargins(0, topMargin, 0, 0);
        backView.setLayoutParams(paramsLayout);
        if (translateHelper != null) {
            translateHelper.setTopMargin(topMargin);
        }
    }

    @Override
    public void onRectsReady(Rect outRect, Rect inRect) {
        // The outer rect becomes the outline path and the inner rect the adjustable crop rect.
        cropView.buildPath(outRect.left, outRect.top, outRect.right, outRect.bottom);
        cropView.setCropRect(inRect.left, inRect.top, inRect.right, inRect.bottom, fromCamera);

        // Only the question type (110) gets this far; the translate types place their inner image
        // through the panel.
        if (innerImage == null
                || type == 104
                || type == 111) {
            return;
        }

        int x, y, width, height;
        // The camera path overlays the inner rect, and stored images overlay the outer rect. For
        // example, a camera inner rect of (50,100,650,900) gives a 600x800 overlay with margins 50
        // and 100.
        if (fromCamera) {
            x = inRect.left;
            y = inRect.top;
            width = inRect.right - inRect.left;
            height = inRect.bottom - inRect.top;
        } else {
            x = outRect.left;
            y = outRect.top;
            width = outRect.right - outRect.left;
            height = outRect.bottom - outRect.top;
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) innerImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.setMargins(x, y, 0, 0);
        innerImage.setLayoutParams(lp);
    }

    /**
     * The type parameter is the recognizer's result kind and shadows the screen's type field. Type
     * 200 passes data to the handler, -404 shows the no-network dialog, and anything else goes to
     * onEvent.
     */
    @Override
    public void onResult(int type, int event, Object... data) {
        hideLoading();
        // Events 10002 and 10007 keep the scan feedback running; every other event stops it.
        if (event != 10002 && event != 10007) {
            stopScanning();
        }

        // Event 10007 starts a second recognition pass, on the cropped bitmap for the camera path
        // and on the full source for stored images. The spinner is shown only on the camera path.
        if (event == 10007) {
            if (fromCamera) {
                showLoading();
            }
            resultBitmap = fromCamera ? cropper.getCroppedBitmap() : cropper.getSourceBitmap();
            scanPresenter.processWithArgs(resultBitmap);
        }

        if (type == 200) {
            cropProcessor.onEventWithData(event, data);
        } else if (type == -404) {
            showNoNetworkDialog();
        } else {
            cropProcessor.onEvent(type, event);
        }
    }

    @Override
    public CropTranslatePanel getTranslateHelper() {
        return translateHelper;
    }

    @Override
    public ImageView getSourceImage() {
        return sourceImage;
    }

    @Override
    public CropImageSource getCropper() {
        return cropper;
    }

    @Override
    public RegionSelector getCropView() {
        return cropView;
    }

    @Override
    public ImageView getInnerImage() {
        return innerImage;
    }

    @Override
    public Size getViewSize() {
        // The crop frame's size: region points are relative to its corner.
        return new Size(cropper.getCroppedWidth(), cropper.getCroppedHeight());
    }

    @Override
    public boolean isFromCamera() {
        return fromCamera;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void showResultPanel(boolean show) {
        if (show) {
            searchImage.setVisibility(View.VISIBLE);
            alertText.setVisibility(type == 106
                    ? View.VISIBLE : View.GONE);
        } else {
            showPending = true;
        }
    }

    @Override
    public void onFailed() {
        searchImage.setVisibility(View.VISIBLE);
        Toast.makeText(this, R.string.ocr_no_result, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResult(int correct, String url) {
        resultShown = true;
        String template = getString(R.string.question_result_tip);
        String text = String.format(Locale.getDefault(), template, correct);
        Spanned spanned = Html.fromHtml(text, source -> {
            Drawable drawable = getDrawable(R.drawable.cal_wrong);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            return drawable;
        }, null);
        alertText.setText(spanned);

        alertText.setVisibility(View.VISIBLE);
        baiduLogo.setVisibility(View.VISIBLE);
        // The detail link appears only for a non-empty url. When the children-mode flag in
        // Settings.System reads "true" (any case), it opens in the in-app browser, otherwise in
        // the external browser.
        if (!TextUtils.isEmpty(url)) {
            detailText.setVisibility(View.VISIBLE);
            detailText.setOnClickListener((view) -> {
                String content = "botton_name=查看详情&Jump_link=" + url;
                DataCollector.getInstance().traceEvent(
                        "002|004|01|039",
                        ReportParams.fromParam(),
                        ReportParams.pageScanParam("9"),
                        ReportParams.typeParam(!fromCamera),
                        ReportParams.contentParam(content));
                String value = Settings.System.getString(getContentResolver(), "vivo_children_mode_enable");
                Logger.debug(TAG, "in child model:" + value);
                if ("true".equalsIgnoreCase(value)) {
                    AppUtils.openInAppBrowser(url, this);
                } else {
                    AppUtils.openInBrowser(url, this);
                }
            });
        }

        // 展示搜索题目埋点
        DataCollector.getInstance().traceEvent(
                "022|001|28|039",
                ReportParams.fromParam(),
                ReportParams.typeParam(!fromCamera),
                ReportParams.rtNdParam("4"));
    }

    /**
     * The same fromCamera test picks both start and stop, so each kind of feedback is always
     * stopped by its own method.
     */
    private void startScanning(Rect rect) {
        if (fromCamera) {
            showFlashPoint();
        } else {
            startScanAnimation(rect);
        }
    }

    private void stopScanning() {
        if (fromCamera) {
            hideFlashPoint();
        } else {
            cancelScanAnimation();
        }
    }

    /**
     * A running animator is left as is. Otherwise the scan view's height loops from 0 up to the
     * rect height every 1500 ms and jumps back to 0. For a rect 800 high it grows 0 to 800 each
     * cycle.
     */
    private void startScanAnimation(Rect rect) {
        if (scanAnimator != null && scanAnimator.isRunning()) {
            return;
        }

        scanView.setVisibility(View.VISIBLE);
        scanAnimator = ValueAnimator.ofInt(0, rect.height()).setDuration(1500);
        scanAnimator.setRepeatMode(ValueAnimator.RESTART);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams layoutParams = scanView.getLayoutParams();
            int height = (int) animation.getAnimatedValue();
            layoutParams.height = height;
            scanView.setLayoutParams(layoutParams);
        });
        scanAnimator.start();
    }

    private void cancelScanAnimation() {
        // Before any animation has started, this does nothing, and the scan view keeps its
        // visibility.
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanView.setVisibility(View.GONE);
        }
    }

    private void showFlashPoint() {
        // Inflated once and reused. With a null root the layout's own root params are dropped, so
        // addView gives the container's default params.
        if (flashPointView == null) {
            flashPointView = (FlashPointLayout) LayoutInflater.from(this)
                    .inflate(R.layout.flash_point_layout, null);
            flashPointContainer.addView(flashPointView);
        }
        flashPointView.setVisibility(View.VISIBLE);
        flashPointView.start();
    }

    private void hideFlashPoint() {
        if (flashPointView != null) {
            flashPointView.stop();
            flashPointView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        // The spinner starts only while resumed and not already visible. The search button and
        // alert text are hidden at the same time.
        if (loadingLayout.getVisibility() == View.GONE && resumed) {
            searchImage.setVisibility(View.GONE);
            alertText.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            progressView.startLoading();
        }
    }

    private void hideLoading() {
        // Once the layout is hidden, further calls do nothing, so onPause, onResult and the
        // receiver can all call this.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
            progressView.stopLoading();
        }
    }

    private void showNoNetworkDialog() {
        // Built on first use and reused afterwards. The positive button opens system settings and
        // the negative one dismisses the dialog.
        if (noNetworkDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 51314692);
            builder.setTitle(getResources().getString(R.string.dialog_no_network_title));
            builder.setMessage(getResources().getString(R.string.dialog_no_network_message));
            builder.setPositiveButton(getResources().getString(R.string.dialog_no_network_positive_button), new SettingsClickListener(this));
            builder.setNegativeButton(getResources().getString(R.string.dialog_no_network_negative_button), new DismissListener());
            noNetworkDialog = builder.create();
        }
        noNetworkDialog.show();
    }

    private static class DismissListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Holds the activity weakly, so the dialog's listener does not keep it reachable; if the
     * activity has been collected, the click only dismisses.
     */
    private static class SettingsClickListener implements DialogInterface.OnClickListener {

        private final WeakReference<CropActivity> activityRef;

        private SettingsClickListener(CropActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            CropActivity activity = activityRef.get();
            if (activity != null) {
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }
    }
}
