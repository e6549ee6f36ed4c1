/*
 * Draws a scanner overlay: translucent black with a rounded window cut out, plus either four
 * corner marks or a thin outline around the window. applyMode sets the window for one of three
 * modes: mode 0 is a fixed centred frame, and modes 1 and 2 are a wide window between the top and
 * bottom areas. setMode applies the first mode at once and animates later changes through
 * startModeAnimation and ScanTransitionListener. requestFrameRect hands out the window rect.
 * Requests made before measurement or during an animation are queued in pendingRects and replayed
 * from onMeasure or at animation end, in mode 0 only. The host activity gets beginAction and
 * endAction around each transition.
 */
package com.vivo.scanner.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.scanner.R;
import com.vivo.scanner.util.BezierPath;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.util.ScreenUtils;
import com.vivo.scanner.view.CaptureActivity;
import com.vivo.scanner.view.ScanModeCallback;
import com.vivo.scanner.view.SingleModelActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanView extends View {
    private int aiMaskHeight;
    private ValueAnimator animator;
    private int bottomAreaHeight;
    private Bitmap cornerBottomLeft;
    private Bitmap cornerBottomRight;
    private int cornerOffset;
    private Paint cornerPaint;
    private int cornerRadius;
    private Bitmap cornerTopLeft;
    private Bitmap cornerTopRight;
    private Context ctx;
    private RectF dstBounds;
    private Paint eraserPaint;
    private int extraOffset;
    private int frameHeight;
    private int frameTop;
    private int frameWidth;
    private PaintFlagsDrawFilter lastDaw;
    private int marginHorizontal;
    /**
     * -1 until the first setMode; applyMode ignores it, so the window rect stays empty and nothing
     * is cut out.
     */
    private int mode;
    private Paint outPaint;
    /**
     * Callbacks waiting for a settled mode-0 rect; the list is cleared after each replay.
     */
    private List<FrameRectCallback> pendingRects;
    private List<Object> pendingViewRects;
    private ScanModeCallback scanView;
    /**
     * The live window rect, read by onDraw and requestFrameRect and moved edge by edge during a
     * transition.
     */
    private RectF scanViewRectF;
    private Paint strokePaint;
    private int strokeWidth;
    private int topAreaHeight;
    private int viewHeight;
    private int viewWidth;

    public interface FrameRectCallback {
        /**
         * Receives the window rect in this view's pixel coordinates, rounded to whole pixels.
         */
        void onRectReady(Rect rect);
    }

    public ScanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mode = -1;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.pendingRects = new ArrayList<>();
        this.pendingViewRects = new ArrayList<>();
        this.outPaint = null;
        this.eraserPaint = null;
        this.strokePaint = null;
        this.dstBounds = null;
        this.lastDaw = null;
        this.cornerOffset = 0;
        init(context);
    }

    private void init(Context context) {
        // Gives the view its own offscreen bitmap, so the DST_OUT eraser in onDraw clears only
        // this overlay's pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.ctx = context;
        // The context must be one of these two activities; it receives beginAction and endAction
        // around transitions.
        if (context instanceof SingleModelActivity) {
            this.scanView = (SingleModelActivity) context;
        } else {
            this.scanView = (CaptureActivity) context;
        }
        Resources resources = context.getResources();
        // Scales the marginTop dimension by the real screen height over DisplayUtil.compatHeight,
        // using float division, then truncates. For example, a screen 1.2 times compatHeight turns
        // a 500 px margin into 600.
        this.frameTop = (int) ((float) DisplayUtil.getRealScreenSize(context).getHeight() / DisplayUtil.compatHeight * resources.getDimensionPixelSize(R.dimen.scan_frame_marginTop));
        this.frameWidth = resources.getDimensionPixelSize(R.dimen.scan_frame_width);
        this.frameHeight = resources.getDimensionPixelSize(R.dimen.scan_frame_height);
        this.aiMaskHeight = resources.getDimensionPixelSize(R.dimen.ai_scan_mask_height);
        this.marginHorizontal = resources.getDimensionPixelSize(R.dimen.mask_margin_horizontal);
        // Without a notch, the status bar height is taken off the top area and 16 px are added
        // back.
        if (!DisplayUtil.hasNotch()) {
            this.topAreaHeight = (resources.getDimensionPixelSize(R.dimen.main_top_area_height) - DisplayUtil.getStatusBarHeight(context)) + 16;
        } else {
            this.topAreaHeight = resources.getDimensionPixelSize(R.dimen.main_top_area_height);
        }
        this.bottomAreaHeight = resources.getDimensionPixelSize(R.dimen.main_bottom_area_height);
        this.strokeWidth = ScreenUtils.dp2px(context, 3.0f);
        this.scanViewRectF = new RectF();
        this.outPaint = new Paint();
        this.outPaint.setColor(Color.BLACK);
        // 102 of 255, so the overlay is roughly 40% opaque.
        this.outPaint.setAlpha(102);
        this.outPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.outPaint.setXfermode(null);
        this.eraserPaint = new Paint();
        this.eraserPaint.setColor(Color.BLACK);
        // DST_OUT removes the destination wherever this paint covers, so its colour serves only as
        // coverage.
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.strokePaint = new Paint();
        this.strokePaint.setColor(getResources().getColor(R.color.rom9_common_color, null));
        // Half-opaque outline; applyMode and the transition overwrite this alpha.
        this.strokePaint.setAlpha(128);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.cornerPaint = new Paint();
        this.cornerRadius = ScreenUtils.dp2px(context, 6.0f);
        // One shared filter that turns on antialiasing and bitmap filtering for every draw.
        this.lastDaw = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        loadCornerBitmaps();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only on a real size change: the window is recomputed for the current mode, and
        // queued requests may be flushed.
        if (getMeasuredWidth() != this.viewWidth || getMeasuredHeight() != this.viewHeight) {
            this.viewWidth = getMeasuredWidth();
            this.viewHeight = getMeasuredHeight();
            applyMode(this.mode);
            // Requests queued while in mode 1 or 2 stay here until a later switch into mode 0
            // finishes its animation.
            if (this.viewWidth != 0 && this.viewHeight != 0 && !this.pendingRects.isEmpty() && this.mode == 0 && this.animator == null) {
                for (FrameRectCallback frameRect : this.pendingRects) {
                    requestFrameRect(frameRect);
                }
                this.pendingRects.clear();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers the current size and is rebuilt when the size changes.
        if (this.dstBounds == null || this.dstBounds.width() != getWidth() || this.dstBounds.height() != getHeight()) {
            // The bounds are rebuilt only when the size changes, which avoids an allocation on
            // each frame.
            this.dstBounds = new RectF(0.0f, 0.0f, getWidth(), getHeight());
        }
        canvas.setDrawFilter(this.lastDaw);
        // The whole view is darkened first, so the eraser that follows can clear the rounded
        // window out of that layer.
        canvas.drawRect(this.dstBounds, this.outPaint);
        canvas.drawRoundRect(this.scanViewRectF, this.cornerRadius, this.cornerRadius, this.eraserPaint);
        // The threshold of 10 skips faded-out marks; modes 1 and 2 set the corner alpha to 0.
        if (this.cornerPaint.getAlpha() > 10) {
            drawCorners(canvas, this.scanViewRectF);
        }
        if (this.strokePaint.getAlpha() > 10) {
            // This shrinks scanViewRectF by half the stroke width per side so the stroke lies
            // inside the cleared area, then restores it for later draws and requestFrameRect.
            RectF savedRect = new RectF(this.scanViewRectF);
            insetScanRect();
            // The outline radius is 3 px smaller than the window's, so it follows the inset edge.
            canvas.drawRoundRect(this.scanViewRectF, this.cornerRadius - 3, this.cornerRadius - 3, this.strokePaint);
            this.scanViewRectF.set(savedRect);
        }
    }

    private void insetScanRect() {
        // Integer half: a 9 px stroke insets 4 px on each side.
        this.scanViewRectF.left += this.strokeWidth / 2;
        this.scanViewRectF.top += this.strokeWidth / 2;
        this.scanViewRectF.right -= this.strokeWidth / 2;
        this.scanViewRectF.bottom -= this.strokeWidth / 2;
    }

    public void setMode(int mode) {
        // Repeats of the current mode and values outside 0 to 2 are ignored.
        if (mode != this.mode && (mode == 0 || mode == 1 || mode == 2)) {
            // The first mode has no earlier rect to animate from, so it is applied and drawn at
            // once.
            if (this.mode == -1) {
                this.mode = mode;
                applyMode(this.mode);
                invalidate();
                return;
            }
            this.mode = mode;
            // mode is set first because startModeAnimation calls applyMode with it to lay out the
            // target rect.
            startModeAnimation();
        }
    }

    // Lays out the scan frame for the given mode; does nothing until the view has been measured
    private void applyMode(int mode) {
        if (this.viewWidth == 0 || this.viewHeight == 0) {
            return;
        }
        if (mode == 0) {
            // Each mode also sets the corner radius and hides the decoration it does not use: mode
            // 0 hides the outline, and modes 1 and 2 hide the corner marks.
            this.cornerRadius = ScreenUtils.dp2px(this.ctx, 6.0f);
            // Integer halves: for example, a 1080 px view and a 700 px frame give left 190 and
            // right 890.
            this.scanViewRectF.left = (this.viewWidth / 2) - (this.frameWidth / 2);
            this.scanViewRectF.right = (this.viewWidth / 2) + (this.frameWidth / 2);
            this.scanViewRectF.top = this.frameTop;
            this.scanViewRectF.bottom = this.frameTop + this.frameHeight;
            this.strokePaint.setAlpha(0);
        } else if (mode == 1) {
            this.cornerRadius = ScreenUtils.dp2px(this.ctx, 16.0f);
            this.scanViewRectF.left = this.marginHorizontal;
            this.scanViewRectF.right = this.viewWidth - this.marginHorizontal;
            this.scanViewRectF.top = this.topAreaHeight + this.extraOffset;
            // Mode 1 ends above the bottom area; mode 2 below uses aiMaskHeight instead.
            this.scanViewRectF.bottom = (this.viewHeight - this.bottomAreaHeight) - this.extraOffset;
            this.cornerPaint.setAlpha(0);
        } else if (mode == 2) {
            this.cornerRadius = ScreenUtils.dp2px(this.ctx, 16.0f);
            this.scanViewRectF.left = this.marginHorizontal;
            this.scanViewRectF.right = this.viewWidth - this.marginHorizontal;
            this.scanViewRectF.top = this.topAreaHeight + this.extraOffset;
            this.scanViewRectF.bottom = (this.viewHeight - this.aiMaskHeight) - this.extraOffset;
            this.cornerPaint.setAlpha(0);
        }
    }

    public void requestFrameRect(FrameRectCallback frameRectCallback) {
        Rect frameRect = new Rect();
        // A rect is handed out only once the view is measured and no transition is running;
        // otherwise the callback is queued.
        if (this.viewWidth != 0 && this.viewHeight != 0 && this.animator == null) {
            if (this.scanViewRectF != null) {
                // round snaps each float edge to the nearest integer.
                this.scanViewRectF.round(frameRect);
                frameRectCallback.onRectReady(frameRect);
                return;
            }
            applyMode(0);
            frameRectCallback.onRectReady(frameRect);
            return;
        }
        this.pendingRects.add(frameRectCallback);
    }

    private void loadCornerBitmaps() {
        if (this.cornerTopRight == null) {
            this.cornerTopRight = BitmapFactory.decodeResource(getResources(), R.drawable.crop_corder_pic);
        }
        float widthRight = this.cornerTopRight.getWidth();
        float heightRight = this.cornerTopRight.getHeight();
        Matrix matrix = new Matrix();
        // postRotate accumulates on one matrix, so the three copies are the top-right mark turned
        // 90, 180 and 270 degrees, giving bottom-right, bottom-left and top-left.
        matrix.postRotate(90.0f);
        Bitmap bitmap = this.cornerTopRight;
        this.cornerBottomRight = Bitmap.createBitmap(bitmap, 0, 0, (int) widthRight, (int) heightRight, matrix, true);
        matrix.postRotate(90.0f);
        this.cornerBottomLeft = Bitmap.createBitmap(this.cornerTopRight, 0, 0, (int) widthRight, (int) heightRight, matrix, true);
        matrix.postRotate(90.0f);
        this.cornerTopLeft = Bitmap.createBitmap(this.cornerTopRight, 0, 0, (int) widthRight, (int) heightRight, matrix, true);
    }

    private void drawCorners(Canvas canvas, RectF r) {
        if (this.cornerTopRight == null) {
            return;
        }
        float widthRight = this.cornerTopRight.getWidth();
        float heightRight = this.cornerTopRight.getHeight();
        // Each mark is aligned to its window corner using the top-right mark's size, then pushed
        // outward by cornerOffset.
        canvas.drawBitmap(this.cornerTopRight, (r.right - widthRight) + this.cornerOffset, r.top - this.cornerOffset, this.cornerPaint);
        canvas.drawBitmap(this.cornerBottomRight, (r.right - widthRight) + this.cornerOffset, (r.bottom - heightRight) + this.cornerOffset, this.cornerPaint);
        canvas.drawBitmap(this.cornerBottomLeft, r.left - this.cornerOffset, (r.bottom - heightRight) + this.cornerOffset, this.cornerPaint);
        canvas.drawBitmap(this.cornerTopLeft, r.left - this.cornerOffset, r.top - this.cornerOffset, this.cornerPaint);
    }

    private void startModeAnimation() {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null && valueAnimator.isStarted()) {
            // Cancelling runs the old animator's end listener, which clears the field and calls
            // endAction before beginAction below.
            this.animator.cancel();
        }
        ScanModeCallback scanView = this.scanView;
        if (scanView != null) {
            scanView.beginAction();
        }
        ScanTransitionListener transListener = new ScanTransitionListener();
        // Order matters: the start rect must be copied before applyMode overwrites scanViewRectF
        // with the target.
        transListener.captureStartRect(this.scanViewRectF);
        applyMode(this.mode);
        transListener.computeRectDelta(this.scanViewRectF);
        Path path = BezierPath.createBezierPath(new PointF(0.111f, 0.033f), new PointF(0.13f, 0.228f), new PointF(0.167f, 0.381f), new PointF(0.307f, 0.986f), new PointF(0.339f, 1.0f));
        this.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.animator.addUpdateListener(transListener);
        // The curve shapes the 0-to-1 progress over the 350 ms duration.
        this.animator.setInterpolator(new PathInterpolator(path));
        this.animator.setDuration(350L);
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is cleared first so the replayed requestFrameRect calls answer at once
                // instead of queuing again.
                ScanView.this.animator = null;
                if (ScanView.this.scanView != null) {
                    ScanView.this.scanView.endAction();
                }
                // If the transition ends in mode 1 or 2, the requests stay queued.
                if (!ScanView.this.pendingRects.isEmpty() && ScanView.this.mode == 0) {
                    for (FrameRectCallback frameRect : ScanView.this.pendingRects) {
                        ScanView.this.requestFrameRect(frameRect);
                    }
                    ScanView.this.pendingRects.clear();
                }
            }
        });
        this.animator.start();
    }

    private class ScanTransitionListener implements ValueAnimator.AnimatorUpdateListener {
        private RectF deltaRect;
        /**
         * The outline alpha when the transition was created; zero means the outline was hidden, as
         * it is after mode 0.
         */
        private int initialAlpha;
        private RectF startRect;

        private ScanTransitionListener() {
            this.initialAlpha = ScanView.this.strokePaint.getAlpha();
        }

        private void captureStartRect(RectF rectF) {
            this.startRect = new RectF(rectF);
        }

        private void computeRectDelta(RectF targetRect) {
            this.deltaRect = new RectF(targetRect.left - this.startRect.left, targetRect.top - this.startRect.top, targetRect.right - this.startRect.right, targetRect.bottom - this.startRect.bottom);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (Float) animation.getAnimatedValue();
            // Going into mode 0, the marks fade in and the outline fades out; from a hidden
            // outline into mode 1 or 2, the reverse. Between modes 1 and 2 both alphas are left as
            // they are.
            if (ScanView.this.mode == 0) {
                ScanView.this.cornerPaint.setAlpha((int) (255.0f * alpha));
                ScanView.this.strokePaint.setAlpha((int) (128.0f - (alpha * 128.0f)));
            } else if (this.initialAlpha == 0) {
                ScanView.this.cornerPaint.setAlpha((int) (255.0f - (255.0f * alpha)));
                ScanView.this.strokePaint.setAlpha((int) (128.0f * alpha));
            }
            // Each edge blends linearly with the interpolated progress. For example, a top moving
            // from 200 to 100 has delta -100 and sits at 150 at progress 0.5.
            ScanView.this.scanViewRectF.set(this.startRect.left + (this.deltaRect.left * alpha), this.startRect.top + (this.deltaRect.top * alpha), this.startRect.right + (this.deltaRect.right * alpha), this.startRect.bottom + (this.deltaRect.bottom * alpha));
            ScanView.this.invalidate();
        }
    }
}
