/*
 * Shows one homework search result as a draggable card: the question and answer as HTML text plus
 * their pictures, a detail button and a title bar. onCreate loads the layout and reads the
 * children-mode setting, then initViews finds views and reads the HomeworkEntry from the intent,
 * bindHomework fills the card, and setListeners wires clicks, scrolling and drag-to-dismiss.
 * Several sizes, such as the card's minimum height, the drag layout's top height and the dismiss
 * distance, are taken after layout through posted runnables or a one-shot layout listener.
 * onScroll keeps the root, the drag layout and the card offset in step with the scroll view and
 * pins the title bar at the top once the scroll reaches the tab row.
 */
package com.vivo.scanner.question;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.vivo.scanner.R;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.object.card.HomeworkEntry;
import com.vivo.scanner.view.CaptureActivity;
import com.vivo.scanner.view.SingleModelActivity;
import com.vivo.scanner.widget.AutoFitTextView;
import com.vivo.scanner.widget.CustomFrameLayout;
import com.vivo.scanner.widget.CustomScrollView;
import com.vivo.scanner.widget.DragLinearLayout;
import com.vivo.scanner.widget.FlowLayout;

/**
 * 搜题弹框页面
 */
public class QuestionResultActivity extends Activity implements View.OnClickListener, CustomScrollView.OnScrollListener {
    private LinearLayout cardLayout;
    private AutoFitTextView homeworkQuestionText;
    private FlowLayout questionPicturesLayout;

    private AutoFitTextView homeworkAnswerText;
    private FlowLayout answerPicturesLayout;
    private Button detailButton;

    private ViewGroup detailButtonContainer;

    private LinearLayout tabView;
    private LinearLayout tabTopView;
    private CustomScrollView scrollView;
    private DragLinearLayout rootLayout;
    private View headerView;
    private ImageView upIconView;
    private FrameLayout titleBarLayout;
    private CustomFrameLayout dragLayout;

    private FrameLayout baiduSupportLayout;
    private View lineView;
    /**
     * Result read from the intent extra "data"; null leaves the card empty and makes clicks on the
     * card and detail button do nothing.
     */
    private HomeworkEntry homework;

    private ImageView backImageView;
    private TextView titleTextView;
    /**
     * Raw system setting string; only a case-insensitive "true" switches to the in-app browser and
     * to SingleModelActivity on back.
     */
    private String childModeEnable;
    /**
     * Card offset at scroll 0; onScroll scales it down to 0 as the scroll reaches the tab row.
     */
    private int normalMargin;

    /**
     * Whether the result came from the album, read in setListeners and attached to both traced
     * events.
     */
    private boolean fromAlbum;

    private AnimatorSet fadeAnimatorSet;
    private AnimatorSet slideAnimatorSet;
    private int cardDialogPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_result);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.white));

        childModeEnable = Settings.System.getString(getContentResolver(), "vivo_children_mode_enable");
        // Order matters: initViews finds the views and reads homework, bindHomework needs both,
        // and setListeners attaches handlers to the bound views.
        initViews();
        bindHomework();
        setListeners();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        rootLayout = (DragLinearLayout) findViewById(R.id.root_layout);
        titleBarLayout = (FrameLayout) findViewById(R.id.title_bar_layout);
        lineView = findViewById(R.id.lineView);
        scrollView = (CustomScrollView) findViewById(R.id.scrollView);

        headerView = findViewById(R.id.headerView);

        backImageView = (ImageView) findViewById(R.id.back_imageView);
        titleTextView = (TextView) findViewById(R.id.title_textView);
        tabView = (LinearLayout) findViewById(R.id.ll_tabView);
        tabTopView = (LinearLayout) findViewById(R.id.ll_tabTopView);

        cardLayout = (LinearLayout) findViewById(R.id.card_layout);

        homeworkQuestionText = (AutoFitTextView) findViewById(R.id.tv_homework_question);
        questionPicturesLayout = (FlowLayout) findViewById(R.id.ll_homework_question_pictures);
        homeworkAnswerText = (AutoFitTextView) findViewById(R.id.tv_homework_answer);
        answerPicturesLayout = (FlowLayout) findViewById(R.id.ll_homework_answer_pictures);
        detailButton = (Button) findViewById(R.id.detail_button);
        detailButtonContainer = (ViewGroup) findViewById(R.id.detail_button_container);
        baiduSupportLayout = (FrameLayout) findViewById(R.id.baidu_support_layout);
        upIconView = (ImageView) findViewById(R.id.up_icon_view);
        dragLayout = (CustomFrameLayout) findViewById(R.id.drag_layout);

        // Posted, so the heights it uses are read only after the first layout pass.
        adjustCardMinHeight();

        if (getIntent() != null) {
            homework = (HomeworkEntry) getIntent().getSerializableExtra("data");
        }
        normalMargin = getResources().getDimensionPixelSize(R.dimen.normal_margin);
        // This start offset is the same value onScroll computes for y = 0, so the first
        // scroll event does not make the card jump.
        cardLayout.scrollTo(0, normalMargin);
    }

    /**
     * 显示搜题结果
     */
    private void bindHomework() {
        if (homework != null) {
            //显示题目
            if (homework.getQuestionContent() != null && !homework.getQuestionContent().equals("")) {
                homeworkQuestionText.setVisibility(View.VISIBLE);
                homeworkQuestionText.setText(Html.fromHtml(homework.getQuestionContent()));
            } else {
                homeworkQuestionText.setVisibility(View.GONE);
            }

            //显示答案
            if (homework.getAnswerContent() != null && !homework.getAnswerContent().equals("")) {
                homeworkAnswerText.setVisibility(View.VISIBLE);
                homeworkAnswerText.setText(Html.fromHtml(homework.getAnswerContent()));
            } else {
                homeworkAnswerText.setVisibility(View.GONE);
            }

            //显示题目图片
            if (homework.getQuestionPicList() != null && homework.getQuestionPicList().size() > 0) {
                questionPicturesLayout.setVisibility(View.VISIBLE);
                // Each URL starts its own asynchronous load and a picture is added only when its
                // bitmap arrives, so pictures can appear in a different order from the list.
                for (int i = 0, size = homework.getQuestionPicList().size(); i < size; i++) {
                    addPicture(homework.getQuestionPicList().get(i), questionPicturesLayout);
                }
            } else {
                questionPicturesLayout.setVisibility(View.GONE);
            }

            //显示答案图片
            if (homework.getAnswerPicList() != null && homework.getAnswerPicList().size() > 0) {
                answerPicturesLayout.setVisibility(View.VISIBLE);
                for (int i = 0, size = homework.getAnswerPicList().size(); i < size; i++) {
                    addPicture(homework.getAnswerPicList().get(i), answerPicturesLayout);
                }
            } else {
                answerPicturesLayout.setVisibility(View.GONE);
            }

            // Only installed when a result exists, so without one the root layout's dismiss height
            // is never set here.
            setupLayoutListener();
            cardDialogPadding = getResources().getDimensionPixelSize(R.dimen.card_homework_dialog_padding);
        }
    }

    private void setupLayoutListener() {
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the dismiss height is computed from the first layout only.
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Remaining height below the header, e.g. a 2000 px content area, an 80 px status
                // bar and a 300 px header give 1620 px.
                final int offset = DisplayUtil.getContentHeight(QuestionResultActivity.this) - DisplayUtil.getStatusBarHeight(QuestionResultActivity.this) - headerView.getHeight();
                rootLayout.setDismissHeight(offset);
            }
        });
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        headerView.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        scrollView.setOnScrollListener(this);

        // Posted so tabView has been laid out and its top is real; the drag layout uses it as its
        // top height.
        tabView.post(new Runnable() {
            @Override
            public void run() {
                dragLayout.setTopHeight(tabView.getTop());
            }
        });

        backImageView.setOnClickListener(this);
        // Dragging the root layout to the bottom closes the screen.
        rootLayout.setOnScrollToBottomListener(new DragLinearLayout.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                finish();
            }
        });
        // Read once here and reused by onClick's detail trace.
        fromAlbum = getIntent().getBooleanExtra("fromAlbum", false);
        DataCollector.getInstance().traceEvent(
                "022|001|28|039",
                ReportParams.fromParam()
                , ReportParams.typeParam(fromAlbum)
                , ReportParams.rtNdParam("3")
        );
    }

    /**
     * 滚动监听
     *
     * @param y 当前滚动位置
     */
    @Override
    public void onScroll(int y) {
        // Tab row top doubles as the scroll distance at which the title bar pins and the card
        // offset reaches 0.
        int maxScrollY = tabView.getTop();
        // Root and drag layouts mirror the scroll view's offset, unclamped.
        rootLayout.setScrollY(y);
        dragLayout.setScrollY(y);
        Logger.debug("QuestionResultActivity", "offset y: " + y);

        // A positive offset at or past the tab row moves the title bar into the top container with
        // a back arrow, divider, start-aligned title and white status bar; otherwise it goes back
        // into the tab row with a centred title and transparent status bar.
        if (y > 0 && y >= maxScrollY) {
            // The parent check makes each move happen once per crossing; adding a view that still
            // has a parent would throw, so it is always removed from the other container first.
            if (titleBarLayout.getParent() != tabTopView) {
                tabView.removeView(titleBarLayout);
                tabTopView.addView(titleBarLayout);

                backImageView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.top_bar_title_margin_left));
                params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                titleTextView.setLayoutParams(params);
                setLightStatusBar();
            }
        } else {
            if (titleBarLayout.getParent() != tabView) {
                tabTopView.removeView(titleBarLayout);
                tabView.addView(titleBarLayout);

                backImageView.setVisibility(View.GONE);
                lineView.setVisibility(View.INVISIBLE);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                titleTextView.setLayoutParams(params);
                setTransparentStatusBar();
            }
        }
        // Clamps to 0..maxScrollY so the offset below stays within 0..normalMargin.
        y = y < 0 ? 0 : y > maxScrollY ? maxScrollY : y;

        //需要在0-normalMargin之间变化
        float alpha = y / (float) maxScrollY;
        // E.g. normalMargin 48, maxScrollY 400, y 100: alpha 0.25, dy 36; y 400 or beyond gives 0,
        // y at or below 0 gives 48.
        int dy = (int) (normalMargin * (1 - alpha));
        cardLayout.scrollTo(0, dy);
    }

    private void setLightStatusBar() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Replaces all UI flags with only the light status bar flag, giving dark status icons;
        // setTransparentStatusBar sets the same flag and differs only in the bar colour.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The bar background flag is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.white));
    }

    private void setTransparentStatusBar() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private void addPicture(String url, LinearLayout layout) {
        final ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Loaded as a bitmap with submit() and no target view; the listener places the image view
        // into the layout once the bitmap is ready, and nothing is added if loading fails.
        Glide.with(this).asBitmap()
                .load(url)
                .listener(new BitmapLoadListener(imageView, layout)).submit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow goes through onBackPressed, so it reports and reopens the capture
            // screen.
            case R.id.back_imageView:
                onBackPressed();
                break;
            // Tapping the header closes the dialog with slide animations and does not reopen a
            // capture screen.
            case R.id.headerView:
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            // Card and detail button share one path: trace the tap with the detail link, then open
            // it.
            case R.id.card_layout:
            case R.id.detail_button:
                if (homework != null) {
                    try {
                        String mContent = "botton_name=" + "查看详情&Jump_link=" + homework.getDetailToH5();
                        DataCollector.getInstance().traceEvent(
                                "002|004|01|039",
                                ReportParams.fromParam()
                                , ReportParams.pageScanParam("8")
                                , ReportParams.typeParam(fromAlbum)
                                , ReportParams.contentParam(mContent)
                        );
                        Logger.debug("QuestionResultActivity", "in child model:" + childModeEnable);
                        // Children mode keeps the page inside the app; otherwise an external
                        // browser opens it.
                        if ("true".equalsIgnoreCase(childModeEnable)) {
                            AppUtils.openInAppBrowser(homework.getDetailToH5(), this);
                        } else {
                            AppUtils.openInBrowser(homework.getDetailToH5(), this);
                        }
                    } catch (Exception e) {
                        Logger.debug("QuestionResultActivity", "jump exception");
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void adjustCardMinHeight() {
        titleBarLayout.post(new Runnable() {
            @Override
            public void run() {
                // E.g. a 2000 px content area, an 80 px status bar, a 150 px tab row, a 200 px
                // button container and a 70 px support footer give a 1500 px minimum, so the card
                // fills the rest of the screen.
                int minHeight = DisplayUtil.getContentHeight(QuestionResultActivity.this) - DisplayUtil.getStatusBarHeight(QuestionResultActivity.this) - tabView.getHeight()
                        - detailButtonContainer.getMeasuredHeight() - baiduSupportLayout.getMeasuredHeight();
                cardLayout.setMinimumHeight(minHeight);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reports code 2 under model 106 before leaving.
        ReportParams.reportTextEvent(106, "2");
        Intent intent = new Intent(this, CaptureActivity.class);

        // Children mode returns to SingleModelActivity, otherwise CaptureActivity, and the
        // inner_intent extra is set to true either way.
        if ("true".equalsIgnoreCase(childModeEnable)) {
            intent.setClass(this, SingleModelActivity.class);
        } else {
            intent.setClass(this, CaptureActivity.class);
        }
        intent.putExtra("inner_intent", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks allow for the animator sets never having been created.
        if (null != fadeAnimatorSet) {
            fadeAnimatorSet.removeAllListeners();
        }
        if (null != slideAnimatorSet) {
            slideAnimatorSet.removeAllListeners();
        }
    }

    /**
     * Glide callback that sizes each downloaded bitmap to the layout's width and adds its image
     * view to the layout.
     */
    private class BitmapLoadListener implements RequestListener<Bitmap> {

        private ImageView imageView;
        private LinearLayout layout;

        public BitmapLoadListener(ImageView imageView, LinearLayout layout) {
            this.imageView = imageView;
            this.layout = layout;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false lets Glide's default failure handling run; no view is added.
            return false;
        }

        @Override
        public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            if (resource != null) {
                // Posted so layout.getWidth() returns the laid-out width.
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        //调整图片宽,高
                        int widthRatio = layout.getWidth();
                        // Height keeps the bitmap's aspect ratio: a 1000 px wide layout and a
                        // 600x400 bitmap give 666 px.
                        int heightRatio = (int) ((float) widthRatio * resource.getHeight() / resource.getWidth());
                        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(widthRatio, heightRatio);
                        // A mutable copy is shown instead of the bitmap handed over by Glide.
                        Bitmap copyBitmap = resource.copy(resource.getConfig(), true);
                        imageView.setImageBitmap(copyBitmap);

                        // 如果图片 < 100*150 像素,调整图片宽高为100高
                        if (resource.getHeight() < 100 && resource.getWidth() < 150) {
                            float ratio1 = resource.getWidth() * 100 / (float) resource.getHeight();
                            imageParams.height = 100;
                            imageParams.width = (int) ratio1;
                        }
                        layout.addView(imageView, imageParams);
                    }
                });
            }
            // Returning false lets Glide also deliver the resource to its target.
            return false;
        }
    }

}
