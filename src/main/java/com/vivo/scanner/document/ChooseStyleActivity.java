/*
 * Shows a cropped document image in three styles (automatic enhancement, black and white, and the
 * unchanged crop), lets the user pick one, and sends the chosen bitmap on for text recognition or
 * saving. The crop comes from DataManager for the current mode. The enhanced copy comes from a
 * task queued on PhotoView that calls presenter.enhanceAuto, and the black-and-white copy from
 * presenter.binarize on a background HandlerThread. The presenter answers through the DocumentView
 * callbacks, which post messages to UiHandler so that fields and views change on the main thread.
 * The progress dialog shown at start is hidden, and the buttons are enabled, once both processed
 * bitmaps have arrived.
 */
package com.vivo.scanner.document;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.scanner.R;
import com.vivo.scanner.common.IntentModeParser;
import com.vivo.scanner.common.OCRContent;
import com.vivo.scanner.util.BitmapUtil;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.view.CaptureActivity;
import com.vivo.scanner.view.SingleModelActivity;
import com.vivo.scanner.widget.CustomFrameLayout;
import com.vivo.scanner.widget.CustomScrollView;
import com.vivo.scanner.widget.DragLinearLayout;
import com.vivo.scanner.widget.PhotoView;

import java.io.File;
import java.lang.ref.WeakReference;

public class ChooseStyleActivity extends Activity implements View.OnClickListener, DocumentView, CustomScrollView.OnScrollListener {

    private static final String TAG = "ChooseStyleActivity";

    /**
     * Style ids kept in the style field, saved across recreation and passed on as the "style"
     * extra. setStyle maps each one to the DataManager tone key of the same number.
     */
    private static final int TYPE_BLACK_WHITE = 1;
    private static final int TYPE_AUTO = 0;
    private static final int TYPE_ORIGIN = 2;
    /**
     * Message codes handled by UiHandler on the main thread.
     */
    private static final int CONVERT_TO_BLACK_WHITE_SUCCESS = 4;
    private static final int CONVERT_TO_AUTO_SUCCESS = 5;
    private static final int SHOW_DIALOG = 6;
    private static final int HIDE_DIALOG = 7;
    private static final int SHOW_MESSAGE = 8;
    private static final int SHOW_RECOGNIZE_FAIL_DIALOG = 9;
    /**
     * Message codes handled by WorkHandler on the background looper. Their values overlap with the
     * style ids and the UI codes, so each code only means something on its own handler.
     */
    private static final int CONVERT_TO_BLACK_WHITE = 1;
    private static final int RECOGNIZE_IMAGE = 2;
    private static final int RECOGNIZE_AUTO_BITMAP = 3;

    private RelativeLayout cardLayout;
    private PhotoView photoView;
    private ImageView imageView;

    private LinearLayout bottomLayout;
    private Button saveAsTipButton;
    private Button verifyButton;
    private Button saveImageButton;

    private DragLinearLayout rootLayout;
    private View headerView;
    private FrameLayout titleBarLayout;
    private LinearLayout tabTopLayout;
    private LinearLayout tabLayout;
    private CustomFrameLayout dragLayout;
    private TextView titleText;
    private ImageView backImage;
    private View lineView;

    private CustomScrollView scrollView;
    /**
     * Starting vertical scroll of both image views, which centres a wide bitmap. It stays 0 when
     * no band is left over, and then onScroll never moves the images.
     */
    private int scrollOffset;

    private FrameLayout autoLayout;
    private FrameLayout autoFrame;
    private TextView autoText;
    private ImageView autoImage;
    private FrameLayout blackLayout;
    private FrameLayout blackFrame;
    private TextView blackText;
    private ImageView blackImage;
    private FrameLayout originLayout;
    private FrameLayout originFrame;
    private TextView originText;
    private ImageView originImage;
    /**
     * Edge length in pixels of the square thumbnails. It starts at 0 and is read from a dimension
     * resource by whichever code needs it first.
     */
    private int imageSize;

    /**
     * originBitmap may be the very object DataManager holds, so onDestroy recycles it only when it
     * differs. blackBitmap and autoBitmap stay null until their results arrive, and null is what
     * makes onResume and showStyleTab request them again.
     */
    private Bitmap originBitmap;
    private Bitmap blackBitmap;
    private Bitmap autoBitmap;
    private Bitmap originThumbnail;
    private Bitmap blackThumbnail;
    private Bitmap autoThumbnail;
    /**
     * Current TYPE_* choice. It also decides which bitmap WorkHandler recognizes or saves.
     */
    private int style;

    /**
     * Mode id from the "mode" extra. It selects the DataManager instance, and 103 switches the
     * labels, the single-save flag and the note hand-off in SHOW_MESSAGE.
     */
    private int mode;

    private DocumentPresenter presenter;

    private ProgressDialog progressDialog;

    private AlertDialog noNetworkDialog;

    /**
     * Stop a second recognition or save from being queued while one is running. showError,
     * CancelListener and onResume clear verifying; showMessage clears saving.
     */
    private boolean verifying = false;
    private boolean saving = false;

    private HandlerThread workThread;
    private WorkHandler workHandler;
    /**
     * Built by the field initializer, so it belongs to the thread that constructs the activity and
     * exists before onCreate posts the first loading message.
     */
    private UiHandler uiHandler = new UiHandler(this);

    /**
     * One Runnable reused for every enhancement request, so onDestroy can remove exactly that
     * object from PhotoView's queue.
     */
    private Runnable autoTask;
    private boolean fromAlbum = false;

    static {
        // The native libraries load once, when the class is first initialized and before any
        // instance is created.
        System.loadLibrary("vivophotoeditor_image_filter_common");
        System.loadLibrary("vivophotoeditor_image_filter_gpu");
        System.loadLibrary("vivophotoeditor_image_filter_cpu");
        System.loadLibrary("vivophotoeditor_algo_rithm_jni");
        System.loadLibrary("vivophotoeditor_algo_youtu_jni");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_style);

        // fromAlbum is only forwarded: to the result screen and to the analytics type parameter.
        mode = getIntent().getIntExtra("mode", 0);
        fromAlbum = getIntent().getBooleanExtra("fromAlbum", false);
        Logger.d(TAG, "enter onCreate ,modelTypeId:" + mode);

        // A recreated activity restores the style saved by onSaveInstanceState, and a fresh one
        // starts on automatic. Because this runs before initViews, the DataManager tone key
        // already matches the style before anything is shown.
        if (savedInstanceState != null) {
            setStyle(savedInstanceState.getInt("style", 0));
        } else {
            setStyle(TYPE_AUTO);
        }

        getWindow().setNavigationBarColor(getResources().getColor(R.color.white));

        initViews();
        bindListeners();
    }

    protected void initViews() {
        rootLayout = (DragLinearLayout)findViewById(R.id.root_layout);
        scrollView = (CustomScrollView)findViewById(R.id.scrollView);
        headerView = findViewById(R.id.headerView);
        titleBarLayout = (FrameLayout)findViewById(R.id.title_bar_layout);
        lineView = findViewById(R.id.lineView);
        backImage = (ImageView)findViewById(R.id.back_imageView);
        titleText = (TextView)findViewById(R.id.title_textView);
        tabLayout = (LinearLayout)findViewById(R.id.ll_tabView);
        tabTopLayout = (LinearLayout)findViewById(R.id.ll_tabTopView);
        cardLayout = (RelativeLayout)findViewById(R.id.card_layout);
        autoLayout = (FrameLayout)findViewById(R.id.auto_layout);
        autoFrame = (FrameLayout)findViewById(R.id.auto_frame);
        autoImage = (ImageView)findViewById(R.id.auto_imageView);
        autoText = (TextView)findViewById(R.id.auto_textView);
        blackLayout = (FrameLayout)findViewById(R.id.black_layout);
        blackFrame = (FrameLayout)findViewById(R.id.black_frame);
        blackImage = (ImageView)findViewById(R.id.black_imageView);
        blackText = (TextView)findViewById(R.id.black_textView);
        originLayout = (FrameLayout)findViewById(R.id.origin_layout);
        originFrame = (FrameLayout)findViewById(R.id.origin_frame);
        originImage = (ImageView)findViewById(R.id.origin_imageView);
        originText = (TextView)findViewById(R.id.origin_textView);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_button_layout);
        saveAsTipButton = (Button) findViewById(R.id.save_as_tip_button);
        verifyButton = (Button) findViewById(R.id.verify_button);
        saveImageButton = (Button) findViewById(R.id.save_image_button);

        // All three buttons start unclickable. UiHandler enables them when the second of the two
        // processed bitmaps arrives.
        saveAsTipButton.setClickable(false);
        verifyButton.setClickable(false);
        saveImageButton.setClickable(false);

        photoView = (PhotoView)findViewById(R.id.photoView);
        imageView = (ImageView)findViewById(R.id.imageView);
        dragLayout = (CustomFrameLayout)findViewById(R.id.drag_layout);

        // The dialog can be dismissed with back but not by touching outside it. Cancelling it runs
        // CancelListener, which stops the presenter's tasks.
        progressDialog = new ProgressDialog(this, 51314692);
        progressDialog.setMessage(getResources().getString(R.string.is_executing));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);

        // Background looper that runs binarization, recognition and saving off the main thread.
        // onDestroy quits it.
        workThread = new HandlerThread("choose_style");
        workThread.start();
        workHandler = new WorkHandler(workThread.getLooper());
        // The loading dialog comes up at once and is hidden by UiHandler when both the enhanced
        // and the black-and-white results are present.
        showLoading();

        // Without a usable crop there is nothing to style, so the activity finishes. The remaining
        // setup still runs, and the null checks below keep it from using the missing bitmap.
        originBitmap = DataManager.getInstance(mode).getCropBitmap();
        if (originBitmap == null || originBitmap.isRecycled()) {
            finish();
        } else {
            imageView.setImageBitmap(originBitmap);
        }
        if (imageSize == 0) {
            imageSize = (int) getResources().getDimension(R.dimen.choose_style_imageView_size);
        }
        // Only the original's thumbnail can be made now. The other two are made in UiHandler when
        // their bitmaps arrive.
        if (originThumbnail == null && originBitmap != null && !originBitmap.isRecycled()) {
            originThumbnail = ThumbnailUtils.extractThumbnail(originBitmap, imageSize, imageSize);
            originImage.setImageBitmap(originThumbnail);
        }
        // The original tab is shown first whatever the restored style is, because the processed
        // bitmaps do not exist yet. UiHandler switches to the chosen tab when that style's bitmap
        // arrives.
        showStyleTab(TYPE_ORIGIN);
        adjustContentMinHeight();

        // Created here, before onResume, which binds the presenter's service and queues the first
        // processing requests.
        presenter = new DocumentPresenterImpl(this, getApplicationContext());

        watchHeaderLayout();
        // Measures the root at the real screen width with a 0 height spec (UNSPECIFIED), so the
        // image view's measured size is known before the first layout pass and can be used for the
        // starting offset.
        if (originBitmap != null && !originBitmap.isRecycled()) {
            int contentWidth = DisplayUtil.getRealScreenSize(this).getWidth();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY);
            rootLayout.measure(widthSpec, 0);
            int imgHeight = originBitmap.getHeight();
            int contentHeight = imageView.getMeasuredWidth();
            int imageViewHeight = imageView.getMeasuredHeight();
            float ratio = (float) originBitmap.getWidth() / imgHeight;
            // The bitmap is wider relative to its height than the view, so a blank band is left
            // vertically. Half of that band becomes the starting scroll offset. For example, a
            // 1080x1440 view with a 2000x1000 bitmap (ratio 2.0) shows 540 px of image, leaving
            // 900 px, so scrollOffset is 450. onScroll later shrinks this offset to 0.
            if (((float)contentHeight) / imageViewHeight < ratio) {
                scrollOffset = imageViewHeight - (int)(contentHeight / ratio);
                scrollOffset = scrollOffset / 2;
                imageView.scrollTo(0, scrollOffset);
                photoView.scrollTo(0, scrollOffset);
            }
        }

        // Mode 103 swaps in the single-document title and button labels.
        if (mode == 103) {
            titleText.setText(R.string.card_prefix_correct_document_title_single);
            verifyButton.setText(R.string.verify_words_single);
            saveImageButton.setText(R.string.insert_to_note);
        }
    }

    /**
     * After the header's first layout, sets the drag distance at which the root layout dismisses:
     * content height minus status bar minus header height. For example, 2200 - 80 - 300 gives
     * 1820. The listener removes itself, so this runs once.
     */
    private void watchHeaderLayout() {
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int dismissHeight = DisplayUtil.getContentHeight(ChooseStyleActivity.this)
                        - DisplayUtil.getStatusBarHeight(ChooseStyleActivity.this) - headerView.getHeight();
                rootLayout.setDismissHeight(dismissHeight);
            }
        });
    }

    protected void bindListeners() {
        backImage.setOnClickListener(this);
        headerView.setOnClickListener(this);
        autoLayout.setOnClickListener(this);
        blackLayout.setOnClickListener(this);
        originLayout.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        saveImageButton.setOnClickListener(this);
        progressDialog.setOnCancelListener(new CancelListener(this));
        scrollView.setOnScrollListener(this);
        // Posted so tabLayout has been laid out and getTop returns its real position. The drag
        // layout uses that position as its top height.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                dragLayout.setTopHeight(tabLayout.getTop());
            }
        });
        backImage.setOnClickListener(this);
        // Dragging the root layout all the way down closes the activity.
        rootLayout.setOnScrollToBottomListener(new DragLinearLayout.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                finish();
            }
        });
    }

    @Override
    public void onScroll(int offsetY) {
        // The tab's top is the scroll distance at which the title bar reaches the top. The root
        // and the drag layout are both scrolled to the same offset.
        int scrollHeight = tabLayout.getTop();
        rootLayout.setScrollY(offsetY);
        dragLayout.setScrollY(offsetY);
        Logger.d(TAG, "offset y: " + offsetY + " " + scrollHeight);
        // Past that point the title bar moves into the pinned top layout, with the back button and
        // divider shown, the title start-aligned and a white status bar. The parent check makes
        // this run once per crossing, so the analytics event fires once each time the bar becomes
        // pinned.
        if (offsetY > 0 && offsetY >= scrollHeight) {
            if (titleBarLayout.getParent() != tabTopLayout) {
                tabLayout.removeView(titleBarLayout);
                tabTopLayout.addView(titleBarLayout);
                backImage.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.top_bar_title_margin_left));
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                titleText.setLayoutParams(layoutParams);
                setLightStatusBar();

                DataCollector.getInstance().traceEvent("006|001|28|039",
                        ReportParams.fromParam(),
                        ReportParams.algorithmTypeParam(mode),
                        ReportParams.adjustTimesParam(mode),
                        ReportParams.shiftParamById(mode),
                        ReportParams.resolutionParam());
            }
        } else {
            // Above the tab the bar goes back inline: the back button is hidden, the divider is
            // made invisible, the title is centred and the status bar turns transparent.
            if (titleBarLayout.getParent() != tabLayout) {
                tabTopLayout.removeView(titleBarLayout);
                tabLayout.addView(titleBarLayout);
                backImage.setVisibility(View.GONE);
                lineView.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                titleText.setLayoutParams(layoutParams);
                setDarkStatusBar();
            }
        }
        // The offset is clamped to 0..scrollHeight so the ratio stays between 0 and 1.
        if (offsetY < 0) {
            offsetY = 0;
        } else if (offsetY > scrollHeight) {
            offsetY = scrollHeight;
        }
        // The image offset shrinks linearly with the scroll. For example, with scrollOffset 450
        // and scrollHeight 600, an offsetY of 300 gives a ratio of 0.5 and scrolls the images to
        // 225; at 600 or more they reach 0.
        float ratio = ((float) offsetY / (float) scrollHeight);
        if (scrollOffset > 0) {
            int offset = (int) (scrollOffset * (1 - ratio));
            imageView.scrollTo(0, offset);
            photoView.scrollTo(0, offset);
        }
    }

    /**
     * Used while the title bar is pinned: the status bar is drawn white, with the light-status-bar
     * flag set.
     */
    private void setLightStatusBar() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
    }

    /**
     * Used when the title bar returns inline: the status bar colour becomes transparent over the
     * content.
     */
    private void setDarkStatusBar() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, which binds the service again and resumes PhotoView.
        presenter.unbindService();
        photoView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground. Verify is re-enabled here because a
        // finished recognition leaves this activity for the result screen.
        presenter.bindService();
        verifying = false;
        verifyButton.setClickable(true);
        photoView.onResume();
        // Any processed bitmap still missing is requested again: enhancement through PhotoView's
        // task queue, binarization on the work looper. WorkHandler drops duplicate queued requests
        // of the same code.
        if (autoBitmap == null) {
            if (autoTask == null) {
                autoTask = new Runnable() {
                    @Override
                    public void run() {
                        presenter.enhanceAuto(originBitmap);
                    }
                };
            }
            photoView.addTask(autoTask);
        }
        if (blackBitmap == null) {
            workHandler.sendEmptyMessage(CONVERT_TO_BLACK_WHITE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the header closes the screen with the slide animation.
            case R.id.headerView:
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            case R.id.back_imageView:
                onBackPressed();
                break;
            // Each style tab updates style and the tone key, shows that style (requesting its
            // bitmap if needed) and reports the click.
            case R.id.auto_layout:
                setStyle(TYPE_AUTO);
                showStyleTab(style);
                reportButtonClick(R.id.auto_layout);
                break;
            case R.id.black_layout:
                setStyle(TYPE_BLACK_WHITE);
                showStyleTab(style);
                reportButtonClick(R.id.black_layout);
                break;
            case R.id.origin_layout:
                setStyle(TYPE_ORIGIN);
                showStyleTab(style);
                reportButtonClick(R.id.origin_layout);
                break;
            case R.id.verify_button:
                // Recognition runs again when the corrected corners differ from the original
                // corners, when DataManager's status differs from the current style, or when style
                // is -1. Otherwise the result screen opens with no "result" extra.
                if (!BitmapUtil.isSamePoints(DataManager.getInstance(mode).getCorners(), DataManager.getInstance(mode).getCorrectedCorners()) ||
                        DataManager.getInstance(mode).getStatus() != style || style == -1) {
                    // The verifying flag and the unclickable button block a second request until
                    // showError, a cancel or onResume clears them.
                    if (!verifying) {
                        verifying = true;
                        verifyButton.setClickable(false);
                        workHandler.sendEmptyMessage(RECOGNIZE_IMAGE);
                        reportButtonClick(R.id.verify_button);
                    }
                } else {
                    reportButtonClick(R.id.verify_button);
                    showOcrResult(null);
                }
                break;
            case R.id.save_image_button:
                // Saving needs the write-storage permission. Without it, the request uses code 2,
                // and onRequestPermissionsResult continues the save if it is granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this,
                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                } else {
                    if (!saving) {
                        saving = true;
                        saveImageButton.setClickable(false);
                        workHandler.sendEmptyMessage(RECOGNIZE_AUTO_BITMAP);
                        reportButtonClick(R.id.save_image_button);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the chosen tab and shows its bitmap. If that bitmap is not ready, it only sends
     * the request and the image view keeps its current picture; UiHandler calls this again when
     * the result arrives and style still matches. Choosing the original never needs a request.
     */
    private void showStyleTab(int choose) {
        Logger.d(TAG, "enter choose: " + choose);
        resetTabs();
        if (choose == TYPE_AUTO) {
            autoFrame.setVisibility(View.VISIBLE);
            autoText.setTextColor(getResources().getColor(R.color.ocr_textview_text_color));
            if (autoBitmap == null) {
                if (autoTask == null) {
                    autoTask = new Runnable() {
                        @Override
                        public void run() {
                            presenter.enhanceAuto(originBitmap);
                        }
                    };
                }
                photoView.addTask(autoTask);
            } else {
                imageView.setImageBitmap(autoBitmap);
            }
        } else if (choose == TYPE_BLACK_WHITE) {
            blackFrame.setVisibility(View.VISIBLE);
            blackText.setTextColor(getResources().getColor(R.color.ocr_textview_text_color));
            if (blackBitmap == null) {
                workHandler.sendEmptyMessage(CONVERT_TO_BLACK_WHITE);
            } else {
                imageView.setImageBitmap(blackBitmap);
            }
        } else if (choose == TYPE_ORIGIN) {
            originFrame.setVisibility(View.VISIBLE);
            originText.setTextColor(getResources().getColor(R.color.ocr_textview_text_color));
            imageView.setImageBitmap(originBitmap);
        }
    }

    /**
     * Clears the highlight and frame of all three tabs so that showStyleTab can mark exactly one.
     */
    private void resetTabs() {
        Logger.d(TAG, "enter reset");
        autoFrame.setVisibility(View.GONE);
        autoText.setTextColor(getResources().getColor(R.color.ai_scan_document_normal_color));
        blackFrame.setVisibility(View.GONE);
        blackText.setTextColor(getResources().getColor(R.color.ai_scan_document_normal_color));
        originFrame.setVisibility(View.GONE);
        originText.setTextColor(getResources().getColor(R.color.ai_scan_document_normal_color));
    }

    /**
     * Keeps dialog messages from being posted once the activity is destroyed.
     */
    private boolean isNotDestroyed() {
        if (isDestroyed()) {
            Logger.d(TAG, "activity has been destroyed, can not show dialog");
            return false;
        }
        return true;
    }

    /**
     * Both loading methods go through uiHandler, so the dialog is shown and hidden on the main
     * thread whichever thread calls them.
     */
    @Override
    public void showLoading() {
        if (isNotDestroyed()) {
            Logger.d(TAG, "showDialog");
            uiHandler.sendEmptyMessage(SHOW_DIALOG);
        }
    }

    @Override
    public void hideLoading() {
        if (isNotDestroyed()) {
            Logger.d(TAG, "enter hideDialog");
            uiHandler.sendEmptyMessage(HIDE_DIALOG);
        }
    }

    /**
     * Presenter callback for the black-and-white result. The bitmap is handed to UiHandler and not
     * stored here, so the field changes only on the main thread.
     */
    @Override
    public void showBitmap(Bitmap bitmap) {
        Logger.d(TAG, "showConvertBlackWhiteSuccess: " + bitmap);
        Message message = uiHandler.obtainMessage(CONVERT_TO_BLACK_WHITE_SUCCESS);
        message.obj = bitmap;
        uiHandler.sendMessage(message);
    }

    /**
     * Same hand-off as showBitmap, for the enhanced result.
     */
    @Override
    public void showEnhancedBitmap(Bitmap bitmap) {
        Logger.d(TAG, "showConvertAutoSuccess: " + bitmap);
        Message message = uiHandler.obtainMessage(CONVERT_TO_AUTO_SUCCESS);
        message.obj = bitmap;
        uiHandler.sendMessage(message);
    }

    @Override
    public void showOcrResult(OCRContent result) {
        // Opens the result screen with mode, album flag and style. The result is attached only
        // when it is not null; it is null when onClick decides no new recognition is needed.
        Logger.d(TAG, "showRecognizeDocumentSuccess: " + result);
        Intent intent = new Intent(this, RecognizeResultActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("fromAlbum", fromAlbum);
        intent.putExtra("style", style);
        if (result != null) {
            intent.putExtra("result", result);
        }
        startActivity(intent);
    }

    @Override
    public void showError(String message) {
        Logger.d(TAG, "showRecognizeDocumentFail: " + message);
        // Any failure ends the recognition attempt and re-enables verify. Only the exact text "no
        // network" brings up the settings dialog; every other message is posted as a long toast.
        verifying = false;
        verifyButton.setClickable(true);
        // hint the user to check network
        if (message.equals("no network")) {
            showNoNetworkDialog();
        } else {
            Message m = Message.obtain();
            m.what = SHOW_RECOGNIZE_FAIL_DIALOG;
            m.obj = message;
            uiHandler.sendMessage(m);
        }
    }

    // hint the user to check network
    private void showNoNetworkDialog() {
        // The dialog is built once and reused. Its positive button opens the system settings and
        // its negative button only dismisses it.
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

    @Override
    public void showMessage(String msg) {
        Logger.d(TAG, "enter showMessage");
        // Ends a save attempt and re-enables the save button. The text is posted to UiHandler,
        // which either hands a saved file's path back or shows the text as a toast.
        saving = false;
        saveImageButton.setClickable(true);
        Message m = Message.obtain();
        m.obj = msg;
        m.what = SHOW_MESSAGE;
        uiHandler.sendMessage(m);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 2 matches the request made in onClick. If granted, the save is queued; otherwise
        // the failure text goes through showMessage, which also resets the saving state.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                workHandler.sendEmptyMessage(RECOGNIZE_AUTO_BITMAP);
            } else {
                showMessage(getResources().getString(R.string.failed_to_get_write_permission));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d(TAG, "enter onSaveInstanceState");
        // Read back in onCreate to restore the selected style after recreation.
        outState.putInt("style", style);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // A non-zero mode returns to SingleModelActivity with request code 101, clearing
        // activities above it. Mode 0 returns to CaptureActivity with the inner_intent flag.
        // Either way this screen finishes and the back event is reported.
        if (mode != 0) {
            intent.setClass(this, SingleModelActivity.class);
            intent.putExtra("mode", mode);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 101);
        } else {
            intent.setClass(this, CaptureActivity.class);
            intent.putExtra("inner_intent", true);
            startActivity(intent);
        }
        finish();
        ReportParams.reportTextEvent(103, "2");
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "enter onDestroy");
        // The pending enhancement task is removed and the queue cleared, so no enhancement starts
        // after the views are gone.
        if (photoView != null) {
            photoView.removeTask(autoTask);
            photoView.clearTasks();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
            noNetworkDialog.dismiss();
        }
        // Views let go of their bitmaps before the bitmaps are recycled, so no view is left
        // drawing a recycled bitmap.
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (autoImage != null) {
            autoImage.setImageBitmap(null);
        }
        if (blackImage != null) {
            blackImage.setImageBitmap(null);
        }
        if (originImage != null) {
            originImage.setImageBitmap(null);
        }
        // The original is recycled only when it is not the object DataManager still holds, so the
        // crop shared with other screens stays usable.
        if (originBitmap != null && !originBitmap.isRecycled()
                && originBitmap != DataManager.getInstance(mode).getCropBitmap()) {
            originBitmap.recycle();
            originBitmap = null;
        }
        if (autoBitmap != null && !autoBitmap.isRecycled()) {
            autoBitmap.recycle();
            autoBitmap = null;
        }
        if (blackBitmap != null && !blackBitmap.isRecycled()) {
            blackBitmap.recycle();
            blackBitmap = null;
        }
        if (autoThumbnail != null && !autoThumbnail.isRecycled()) {
            autoThumbnail.recycle();
            autoThumbnail = null;
        }
        if (blackThumbnail != null && !blackThumbnail.isRecycled()) {
            blackThumbnail.recycle();
            blackThumbnail = null;
        }
        if (originThumbnail != null && !originThumbnail.isRecycled()) {
            originThumbnail.recycle();
            originThumbnail = null;
        }
        // Presenter tasks are cancelled, the looper quits and pending messages on both handlers
        // are dropped, so no late callback touches the recycled state.
        if (presenter != null) {
            presenter.cancelTasks();
        }
        if (workThread != null) {
            workThread.quit();
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The style is always stored, but only the three known ids change the tone key. Any other
     * value, such as -1, leaves the previous key in DataManager.
     */
    private void setStyle(int type) {
        style = type;
        switch (type) {
            case TYPE_AUTO:
                DataManager.getInstance(mode).setToneKey(0);
                break;
            case TYPE_BLACK_WHITE:
                DataManager.getInstance(mode).setToneKey(1);
                break;
            case TYPE_ORIGIN:
                DataManager.getInstance(mode).setToneKey(2);
                break;
            default:
                break;
        }
    }

    /**
     * Once laid out, the card's minimum height becomes content minus status bar minus pinned tab
     * minus bottom buttons, so the card fills at least the space between the bars. For example,
     * 2200 - 80 - 150 - 200 gives 1770.
     */
    private void adjustContentMinHeight() {
        titleBarLayout.post(new Runnable() {
            @Override
            public void run() {
                int minHeight = DisplayUtil.getContentHeight(ChooseStyleActivity.this)
                        - DisplayUtil.getStatusBarHeight(ChooseStyleActivity.this)
                        - tabTopLayout.getHeight()
                        - bottomLayout.getMeasuredHeight();
                cardLayout.setMinimumHeight(minHeight);
            }
        });
    }

    /**
     * Builds a fixed button-name label for each view id and sends the click event. The save
     * button's event also carries the tone key and returns early; an unknown id sends empty
     * content.
     */
    private void reportButtonClick(int id) {
        String content = "";
        switch (id) {
            case R.id.auto_layout:
                content = "botton_name=" + "自动";
                break;
            case R.id.black_layout:
                content = "botton_name=" + "黑白";
                break;
            case R.id.origin_layout:
                content = "botton_name=" +"原图";
                break;
            case R.id.verify_button:
                content = "botton_name=" +"识别文字";
                break;
            case R.id.save_image_button:
                DataCollector.getInstance().traceEvent("002|004|01|039", ReportParams.fromParam(),
                        ReportParams.pageScanParam("12"),
                        ReportParams.typeParam(fromAlbum),
                        ReportParams.contentParam("botton_name=" +"保存图片"),
                        ReportParams.tonesKeyParam(mode));
                return;
            default:
                break;
        }
        DataCollector.getInstance().traceEvent("002|004|01|039", ReportParams.fromParam(),
                ReportParams.pageScanParam("12"),
                ReportParams.typeParam(fromAlbum),
                ReportParams.contentParam(content));
    }

    /**
     * Holds the activity only weakly, so the dialog's listener does not keep a finished activity
     * in memory.
     */
    private static final class CancelListener implements DialogInterface.OnCancelListener {
        private final WeakReference<ChooseStyleActivity> activityRef;

        private CancelListener(ChooseStyleActivity activity) {
            activityRef = new WeakReference<ChooseStyleActivity>(activity);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ChooseStyleActivity activity = activityRef.get();
            if (activity != null) {
                // when the progressDialog is canceled, the verify button should be clickable
                activity.presenter.cancelTasks();
                activity.verifying = false;
                activity.verifyButton.setClickable(true);
            }
        }
    }

    private static class DismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the no-network dialog and, if the activity still exists, opens the system settings
     * screen.
     */
    private static class SettingsClickListener implements DialogInterface.OnClickListener {
        private final WeakReference<ChooseStyleActivity> activityRef;

        private SettingsClickListener(ChooseStyleActivity activity) {
            activityRef = new WeakReference<ChooseStyleActivity>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ChooseStyleActivity activity = activityRef.get();
            dialog.dismiss();
            if (activity != null) {
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }
    }

    /**
     * Static with a weak reference, so queued messages do not hold the activity. Messages arriving
     * after it is collected are ignored.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<ChooseStyleActivity> activityRef;

        UiHandler(ChooseStyleActivity activity) {
            activityRef = new WeakReference<ChooseStyleActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChooseStyleActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch(msg.what) {
                case CONVERT_TO_BLACK_WHITE_SUCCESS:
                    Logger.d(TAG, "receive CONVERT_TO_BLACK_WHITE_SUCCESS");
                    // Drops any queued messages with the same code, so only the result being
                    // handled now is applied.
                    activity.uiHandler.removeMessages(CONVERT_TO_BLACK_WHITE_SUCCESS);
                    activity.blackBitmap = (Bitmap)msg.obj;
                    if (activity.blackBitmap == null) {
                        Logger.d(TAG, "black bitmap is null");
                    }
                    // The buttons are enabled only when the other processed bitmap also exists.
                    // The isClickable check means this happens only while they are still disabled.
                    if (activity.autoBitmap != null && !activity.saveAsTipButton.isClickable()) {
                        activity.saveAsTipButton.setClickable(true);
                        activity.verifyButton.setClickable(true);
                        activity.saveImageButton.setClickable(true);
                    }
                    // The main image refreshes only if the user is still on this style.
                    if (activity.style == TYPE_BLACK_WHITE) {
                        activity.showStyleTab(TYPE_BLACK_WHITE);
                    }
                    if (activity.imageSize == 0) {
                        activity.imageSize = (int) activity.getResources().getDimension(R.dimen.choose_style_imageView_size);
                    }
                    // The thumbnail is built once, from the first non-null result.
                    if (activity.blackThumbnail == null && activity.blackBitmap != null && !activity.blackBitmap.isRecycled()) {
                        activity.blackThumbnail = ThumbnailUtils.extractThumbnail(activity.blackBitmap, activity.imageSize, activity.imageSize);
                        activity.blackImage.setImageBitmap(activity.blackThumbnail);
                    }
                    // The same check appears in the auto branch, so whichever of the two results
                    // arrives second hides the loading dialog.
                    if (activity.autoBitmap != null) {
                        activity.hideLoading();
                    }
                    break;

                case CONVERT_TO_AUTO_SUCCESS:
                    Logger.d(TAG, "receive CONVERT_TO_AUTO_SUCCESS");
                    activity.uiHandler.removeMessages(CONVERT_TO_AUTO_SUCCESS);
                    activity.autoBitmap = (Bitmap)msg.obj;
                    if (activity.autoBitmap == null) {
                        Logger.d(TAG, "auto bitmap is null");
                    }
                    if (activity.blackBitmap != null && !activity.saveAsTipButton.isClickable()) {
                        activity.saveAsTipButton.setClickable(true);
                        activity.verifyButton.setClickable(true);
                        activity.saveImageButton.setClickable(true);
                    }
                    if (activity.style == TYPE_AUTO) {
                        activity.showStyleTab(TYPE_AUTO);
                    }
                    if (activity.imageSize == 0) {
                        activity.imageSize = (int) activity.getResources().getDimension(R.dimen.choose_style_imageView_size);
                    }
                    // Once the enhanced thumbnail exists, PhotoView is hidden, because its queued
                    // work is done.
                    if (activity.autoThumbnail == null && activity.autoBitmap != null && !activity.autoBitmap.isRecycled()) {
                        activity.autoThumbnail = ThumbnailUtils.extractThumbnail(activity.autoBitmap, activity.imageSize, activity.imageSize);
                        activity.autoImage.setImageBitmap(activity.autoThumbnail);
                        activity.photoView.setVisibility(View.INVISIBLE);
                    }
                    if (activity.blackBitmap != null) {
                        activity.hideLoading();
                    }
                    break;

                case SHOW_DIALOG:
                    Logger.d(TAG, "receive SHOW_DIALOG");
                    activity.uiHandler.removeMessages(SHOW_DIALOG);
                    if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
                        activity.progressDialog.show();
                    }
                    break;

                case HIDE_DIALOG:
                    Logger.d(TAG, "receive HIDE_DIALOG");
                    activity.uiHandler.removeMessages(HIDE_DIALOG);
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    break;

                case SHOW_MESSAGE:
                    Logger.d(TAG, "receive SHOW_MESSAGE");
                    activity.uiHandler.removeMessages(SHOW_MESSAGE);
                    // When mode is 103 and a source activity is recorded, a saved image's path is
                    // sent back to that activity. Other messages (errors) are shown as toast
                    // text. In both cases it must be non-null.
                    if (activity.mode == 103 && !TextUtils.isEmpty(IntentModeParser.sourceActivity)
                            && new File(msg.obj.toString()).isFile()) {
                        // The explicit component with CLEAR_TOP and SINGLE_TOP reuses an existing
                        // instance of the recorded source activity when one is running, passing
                        // the path as "image_path".
                        Intent i = new Intent();
                        i.setClassName("com.android.notes", IntentModeParser.sourceActivity);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("image_path", msg.obj.toString());
                        activity.startActivity(i);
                    } else {
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case SHOW_RECOGNIZE_FAIL_DIALOG:
                    Logger.d(TAG, "receive SHOW_RECOGNIZE_FAIL_DIALOG");
                    activity.uiHandler.removeMessages(SHOW_RECOGNIZE_FAIL_DIALOG);
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Inner class that reads the activity's fields directly on the background looper; the bitmaps
     * it uses are written by UiHandler on the main thread.
     */
    private class WorkHandler extends Handler {
        private WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            boolean single;
            switch (msg.what) {
                case CONVERT_TO_BLACK_WHITE:
                    // Removing queued duplicates means repeated requests from onResume and
                    // showStyleTab collapse into one binarization of the original.
                    workHandler.removeMessages(CONVERT_TO_BLACK_WHITE);
                    if (originBitmap != null) {
                        presenter.binarize(originBitmap);
                    }
                    break;

                case RECOGNIZE_IMAGE:
                    workHandler.removeMessages(RECOGNIZE_IMAGE);
                    // Recognizes the bitmap that matches the current style. If that bitmap is
                    // still null, no request is sent.
                    if (style == TYPE_AUTO) {
                        if (autoBitmap != null) {
                            presenter.recognize(autoBitmap);
                        }
                    } else if (style == TYPE_BLACK_WHITE) {
                        if (blackBitmap != null) {
                            presenter.recognize(blackBitmap);
                        }
                    } else if (style == TYPE_ORIGIN) {
                        if (originBitmap != null) {
                            presenter.recognize(originBitmap);
                        }
                    }
                    break;

                case RECOGNIZE_AUTO_BITMAP:
                    workHandler.removeMessages(RECOGNIZE_AUTO_BITMAP);
                    // single is true only in mode 103, the same mode in which a saved path is
                    // handed back to the source activity.
                    single = false;
                    if (mode == 103) {
                        single = true;
                    }
                    // Saves the bitmap of the current style, skipping the save when that bitmap
                    // has not been produced.
                    if (style == TYPE_AUTO) {
                        if (autoBitmap != null) {
                            presenter.saveImage(autoBitmap, single);
                        }
                    } else if (style == TYPE_BLACK_WHITE) {
                        if (blackBitmap != null) {
                            presenter.saveImage(blackBitmap, single);
                        }
                    } else if (style == TYPE_ORIGIN) {
                        if (originBitmap != null) {
                            presenter.saveImage(originBitmap, single);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
