/*
 * Draws a scan-frame overlay made of four corner bitmaps and a rounded, stroked border around a
 * rectangle whose position depends on a mode from 0 to 3. setMode posts its work to the view's
 * queue, computes the new rectangle through applyMode, and then either redraws at once or animates
 * from the old rectangle to the new one over 350 ms. maskRect is the shared state: applyMode
 * writes it, RectAnimator interpolates it, onDraw reads it, and the listener receives it. In mode
 * 3 the rectangle is still computed but nothing is drawn.
 */
package com.vivo.scanner.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.scanner.R;
import com.vivo.scanner.util.BezierPath;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.util.ScreenSize;
import com.vivo.scanner.util.ScreenUtils;

public class MaskView extends View {
    // 当前模式，-1 表示尚未设置
    private int maskMode = -1;

    private int marginHorizontal;              // 左右边距
    private int wlanRectHeight;                // WLAN模式中扫描窗的高度
    private int aiScanMaskHeight;              // 模式1和3下，扫描窗底部距离View底部的高度
    private int scanFrameMarginTop;            // 扫描窗顶部的位置
    private int scanFrameWidth;                // 扫描窗默认的宽度
    private int scanFrameHeight;               // 扫描窗默认的高度
    private int cornerSize;                    // 边框圆角半径的基准值

    private int maskTop;                       // 模式1和3下扫描窗的顶部位置
    private int strokeWidth;                   // 画笔的描边宽度
    private int lineColor;                     // 边框和角的颜色
    private int viewWidth, viewHeight;         // 本View的宽度和高度

    private Bitmap cornerTopLeft, cornerBottomLeft,
            cornerBottomRight, cornerBitmap;   // 四个角的图片

    private Paint strokePaint, bitmapPaint;

    /**
     * Mutated in place and never replaced, so a listener that keeps this reference sees every
     * later change, including animation frames.
     */
    private RectF maskRect;
    /**
     * Non-null only while a mode animation exists; onAnimationEnd clears it, which Android also
     * invokes after cancel.
     */
    private ValueAnimator animator;

    private MaskViewListener maskListener;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    /**
     * Only size-independent values are read here; anything that depends on the view's own width or
     * height waits until applyMode.
     */
    private void initResources(Context context) {
        lineColor = getResources().getColor(R.color.board_line_color, null);
        strokeWidth = ScreenUtils.dp2px(getContext(), 2.0f);
        maskRect = new RectF();

        bitmapPaint = new Paint();
        strokePaint = new Paint();
        strokePaint.setColor(lineColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        loadCornerBitmaps();

        scanFrameMarginTop = getResources().getDimensionPixelSize(R.dimen.scan_frame_marginTop);
        scanFrameWidth = getResources().getDimensionPixelSize(R.dimen.scan_frame_width);
        scanFrameHeight = getResources().getDimensionPixelSize(R.dimen.scan_frame_height);
        aiScanMaskHeight = getResources().getDimensionPixelSize(R.dimen.ai_scan_mask_height);
        marginHorizontal = getResources().getDimensionPixelSize(R.dimen.mask_margin_horizontal);
        wlanRectHeight = getResources().getDimensionPixelOffset(R.dimen.wlan_rect_height);
        // Without a notch, the status bar height is subtracted and 16 px added, e.g. a 200 px top
        // area and a 60 px status bar give maskTop = 156.
        if (!DisplayUtil.hasNotch()) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(context);
            maskTop = getResources().getDimensionPixelSize(R.dimen.main_top_area_height) -
                    statusBarHeight + 16;

        } else {
            maskTop = getResources().getDimensionPixelSize(R.dimen.main_top_area_height);
        }
        // drawBorder uses cornerSize - 5 as the corner radius, e.g. 6 dp at density 3 is 18 px,
        // giving a radius of 13 px.
        cornerSize = ScreenUtils.dp2px(getContext(), 6.0f);
    }

    public void setMaskViewListener(MaskViewListener listener) {
        maskListener = listener;
    }

    /**
     * Work is posted so it runs on the UI thread after pending layout. Modes outside 0 to 3 are
     * silently ignored, and repeating the current mode only re-sends the current rectangle.
     */
    public void setMode(final int mode) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // 只接受模式 0~3
                if (mode != 0 && mode != 1 && mode != 2 && mode != 3) {
                    return;
                }
                if (mode == maskMode) {
                    // 模式未发生变化的情况下，直接触发回调
                    if (maskListener != null) {
                        maskListener.onRectChanged(maskRect);
                    }
                } else {
                    // Measured size is still zero before the first layout pass, so the screen size
                    // is used instead.
                    viewWidth = getMeasuredWidth();
                    viewHeight = getMeasuredHeight();
                    if (viewWidth == 0 || viewHeight == 0) {
                        viewWidth = ScreenSize.getWidth();
                        viewHeight = ScreenSize.getHeight();
                    }

                    // 首次设置或切换到/离开模式3时直接刷新，否则以动画过渡
                    if (maskMode == -1 || maskMode == 3 || mode == 3) {
                        if (animator != null && animator.isStarted()) {
                            animator.cancel();
                        }
                        maskMode = mode;
                        applyMode(maskMode);
                        invalidate();
                    } else {
                        // maskMode must be updated first because startModeAnimation passes it to
                        // applyMode.
                        maskMode = mode;
                        startModeAnimation();
                    }
                }
            }
        };
        post(task);
    }

    /**
     * Example for mode 0: with viewWidth 1080 and scanFrameWidth 600, left is 240 and right is
     * 840. The listener gets the final rectangle here even when an animation is about to start
     * from the old one.
     */
    private void applyMode(int mode) {
        switch (mode) {
            case 0:
                maskRect.set((viewWidth - scanFrameWidth) / 2f, scanFrameMarginTop,
                        (viewWidth + scanFrameWidth) / 2f, scanFrameMarginTop + scanFrameHeight);
                break;
            case 1:
            case 3:
                maskRect.set(marginHorizontal, maskTop, viewWidth - marginHorizontal,
                        viewHeight - aiScanMaskHeight);
                break;
            case 2:
                maskRect.set(marginHorizontal, scanFrameMarginTop, viewWidth - marginHorizontal,
                        scanFrameMarginTop + wlanRectHeight);
                break;
            default:
        }
        if (maskListener != null) {
            maskListener.onRectChanged(maskRect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 模式3不绘制扫描框
        if (maskMode == 3) {
            return;
        }
        drawCorners(canvas, maskRect);
        drawBorder(canvas, maskRect);
    }

    /**
     * The unrotated bitmap goes at the top right. Offsets use the source bitmap's width from the
     * right edge and its height from the bottom edge.
     */
    private void drawCorners(Canvas canvas, RectF rectF) {
        if (cornerBitmap == null) {
            return;
        }
        float cornerSize = cornerBitmap.getWidth();
        float adjust = cornerBitmap.getHeight();
        // The filter stays on the canvas and applies to every later draw on it, including the
        // border.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(cornerBitmap, rectF.right - cornerSize, rectF.top, bitmapPaint);
        canvas.drawBitmap(cornerBottomRight, rectF.right - cornerSize, rectF.bottom - adjust,
                bitmapPaint);
        canvas.drawBitmap(cornerBottomLeft, rectF.left, rectF.bottom - adjust, bitmapPaint);
        canvas.drawBitmap(cornerTopLeft, rectF.left, rectF.top, bitmapPaint);
    }

    private void drawBorder(Canvas canvas, RectF rectF) {
        // Insetting by half the stroke keeps the stroke inside maskRect. Integer division gives,
        // for example, a 6 px stroke an inset of 3 px.
        int halfStrokeWidth = strokeWidth / 2;
        canvas.drawRoundRect(rectF.left + halfStrokeWidth, rectF.top + halfStrokeWidth,
                rectF.right - halfStrokeWidth, rectF.bottom - halfStrokeWidth,
                cornerSize - 5, cornerSize - 5, strokePaint);
    }

    /**
     * postRotate accumulates on the same matrix, so the three copies are rotated 90, 180 and 270
     * degrees from the top-right source image.
     */
    private void loadCornerBitmaps() {
        if (cornerBitmap == null) {
            cornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crop_corder_pic);
        }
        float width = cornerBitmap.getWidth();
        float height = cornerBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        cornerBottomRight = Bitmap.createBitmap(cornerBitmap, 0, 0, (int) width,
                (int) height, matrix, true);
        matrix.postRotate(90);
        cornerBottomLeft = Bitmap.createBitmap(cornerBitmap, 0, 0, (int) width,
                (int) height, matrix, true);
        matrix.postRotate(90);
        cornerTopLeft = Bitmap.createBitmap(cornerBitmap, 0, 0, (int) width,
                (int) height, matrix, true);
    }

    /**
     * Order matters: the start rectangle is copied before applyMode overwrites maskRect, and the
     * delta is computed afterwards. The first update, at a value of 0, puts maskRect back to the
     * start before the view moves toward the target.
     */
    private void startModeAnimation() {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }

        final RectAnimator listener = new RectAnimator();
        listener.saveStartRect(maskRect);
        applyMode(maskMode);
        listener.computeDelta(maskRect);

        Path path = BezierPath.createBezierPath(new PointF(0.111f, 0.033f), new PointF(0.13f, 0.228f),
                new PointF(0.167f, 0.381f), new PointF(0.307f, 0.986f), new PointF(0.339f, 1f));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(listener);
        animator.setInterpolator(new PathInterpolator(path));
        animator.setDuration(350);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (maskListener != null) {
                    maskListener.onMaskAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field lets setMode and the next animation see that nothing is
                // running.
                animator = null;
                if (maskListener != null) {
                    maskListener.onMaskAnimationEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * Each edge is interpolated separately as start + delta × fraction. For example, with a left
     * edge moving from 240 to 54, the delta is -186, so at a fraction of 0.5 the left edge is 147.
     */
    private class RectAnimator implements ValueAnimator.AnimatorUpdateListener {
        private RectF startRect;
        private RectF deltaRect;

        private void saveStartRect(RectF rectF) {
            startRect = new RectF(rectF);
        }

        private void computeDelta(RectF rectF) {
            deltaRect = new RectF(rectF.left - startRect.left, rectF.top - startRect.top,
                    rectF.right - startRect.right, rectF.bottom - startRect.bottom);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float percent = (Float) valueAnimator.getAnimatedValue();
            maskRect.set(startRect.left + deltaRect.left * percent, startRect.top + deltaRect.top * percent,
                    startRect.right + deltaRect.right * percent, startRect.bottom + deltaRect.bottom * percent);
            // Only invalidate runs per frame; onRectChanged is not called for intermediate
            // rectangles.
            invalidate();
        }
    }

    /**
     * onRectChanged fires from applyMode and when setMode repeats the current mode. The start and
     * end callbacks fire only around animated transitions between modes 0, 1 and 2.
     */
    public interface MaskViewListener {
        void onMaskAnimationStart();

        void onRectChanged(RectF rectF);

        void onMaskAnimationEnd();
    }
}
