/*
 * Draws a loading indicator of two filled circles, primary and secondary, on one horizontal line
 * through the view's middle. onMeasure places both at the center. runLoadingAnimation builds three
 * endless animators that share one one-second AnimatorSet: two swing the circles in opposite
 * directions along a sine wave, and one trades their radii between 3 dp and 10 dp. The animator
 * listeners write the position and radius fields that onDraw reads, and stopLoading cancels the
 * set.
 */
package com.vivo.scanner.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.vivo.scanner.util.BezierPath;
import com.vivo.scanner.util.ScreenUtils;

public class ProgressView extends View {
    private int minRadius;
    private int maxRadius;
    private int midRadius;
    private int primaryColor;
    private int secondaryColor;
    private Paint primaryPaint;
    private Paint secondaryPaint;
    private int viewWidth;
    private int viewHeight;
    private int primaryRadius;
    private int secondaryRadius;
    private int primaryX;
    private int secondaryX;
    private int centerY;
    private ValueAnimator primaryXAnimator;
    private ValueAnimator secondaryXAnimator;
    private ValueAnimator radiusAnimator;
    private AnimatorSet animatorSet;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Radii are converted from dp to pixels once, here; initPaints reads them, so it must run
        // after.
        minRadius = ScreenUtils.dp2px(getContext(), 3.0f);
        maxRadius = ScreenUtils.dp2px(getContext(), 10.0f);
        initPaints();
    }

    private void initPaints() {
        primaryColor = 0xff456fff;
        secondaryColor = 0xffffffff;

        primaryPaint = new Paint();
        primaryPaint.setColor(primaryColor);
        primaryPaint.setAntiAlias(true);
        primaryPaint.setStyle(Paint.Style.FILL);

        secondaryPaint = new Paint();
        secondaryPaint.setColor(secondaryColor);
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.FILL);

        // The primary starts at full size and the secondary at its smallest, matching the radius
        // animation at fraction 0.
        primaryRadius = maxRadius;
        secondaryRadius = minRadius;
        midRadius = (maxRadius + minRadius) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Until the animation starts, both circles sit at the view's center; the animators
        // overwrite these on each frame.
        primaryX = viewWidth / 2;
        secondaryX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The larger circle is drawn last so it stays on top
        if (primaryRadius < secondaryRadius) {
            canvas.drawCircle(primaryX, centerY, primaryRadius, primaryPaint);
            canvas.drawCircle(secondaryX, centerY, secondaryRadius, secondaryPaint);
        } else {
            canvas.drawCircle(secondaryX, centerY, secondaryRadius, secondaryPaint);
            canvas.drawCircle(primaryX, centerY, primaryRadius, primaryPaint);
        }
    }

    /**
     * Posting defers the start to the UI thread's queue; runLoadingAnimation reads viewWidth,
     * which stays 0 until onMeasure has run.
     */
    public void startLoading() {
        post(new Runnable() {
            @Override
            public void run() {
                runLoadingAnimation();
            }
        });
    }

    public void runLoadingAnimation() {
        // The swing keeps a full-size circle inside the view: for a 200 px wide view and a 30 px
        // maxRadius, changeX is 70, so centers range from 30 to 170 and a 30 px circle just
        // reaches each edge. The animators are built only on the first call, so their listeners
        // keep that first changeX even after the view is resized.
        int changeX = viewWidth / 2 - maxRadius;
        Path bezierPath = BezierPath.createBezierPath(new PointF(0.425f, 0.000f), new PointF(0.640f, 1.000f));
        if (primaryXAnimator == null) {
            primaryXAnimator = ValueAnimator.ofFloat(0, 1);
            primaryXAnimator.setInterpolator(new LinearInterpolator());
            primaryXAnimator.setRepeatMode(ValueAnimator.RESTART);
            primaryXAnimator.setRepeatCount(ValueAnimator.INFINITE);
            primaryXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Timing is linear over one cycle: at fraction 0.25 the sine is 1, so primaryX
                    // is width/2 - changeX, the left end, while the secondary is at the right end;
                    // at 0 and 0.5 both are at the center.
                    double progress = animation.getAnimatedFraction();
                    double rad = 2 * Math.PI * progress;
                    if (progress <= 0.5) {
                        primaryX = (int) (viewWidth / 2 - changeX * Math.sin(rad));
                    } else {
                        primaryX = (int) (viewWidth / 2 - changeX * Math.sin(rad));
                    }
                }
            });
        }
        if (secondaryXAnimator == null) {
            secondaryXAnimator = ValueAnimator.ofFloat(0, 1);
            secondaryXAnimator.setInterpolator(new LinearInterpolator());
            secondaryXAnimator.setRepeatMode(ValueAnimator.RESTART);
            secondaryXAnimator.setRepeatCount(ValueAnimator.INFINITE);
            secondaryXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    double progress = animation.getAnimatedFraction();
                    double rad = 2 * Math.PI * progress;
                    if (progress <= 0.5) {
                        secondaryX = (int) (viewWidth / 2 + changeX * Math.sin(rad));
                    } else {
                        secondaryX = (int) (viewWidth / 2 + changeX * Math.sin(rad));
                    }
                    // Only this listener invalidates; all three animators run in one set, and the
                    // other two just update fields that the next onDraw picks up.
                    postInvalidate();
                }
            });
        }
        if (radiusAnimator == null) {
            radiusAnimator = ValueAnimator.ofFloat(0, 1);
            // getAnimatedFraction below returns the fraction after this interpolator, so the radii
            // follow the BezierPath curve while the positions follow linear time.
            radiusAnimator.setInterpolator(new PathInterpolator(bezierPath));
            radiusAnimator.setRepeatMode(ValueAnimator.RESTART);
            radiusAnimator.setRepeatCount(ValueAnimator.INFINITE);
            radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = animation.getAnimatedFraction();
                    // Each half-cycle moves one radius from max to min and the other the reverse,
                    // keeping their sum near maxRadius + minRadius. With minRadius 9 and maxRadius
                    // 30, fraction 0.25 gives 30 - 21 * 0.5 = 19.5 and 9 + 10.5 = 19.5, both
                    // truncated to 19; at 0.5 the primary is 9 and the secondary 30.
                    if (progress <= 0.5) {
                        primaryRadius = (int) (maxRadius - (maxRadius - minRadius) * progress * 2);
                        secondaryRadius = (int) (minRadius + (maxRadius - minRadius) * progress * 2);
                    } else {
                        primaryRadius = (int) (minRadius + (maxRadius - minRadius) * (progress - 0.5) * 2);
                        secondaryRadius = (int) (maxRadius - (maxRadius - minRadius) * (progress - 0.5) * 2);
                    }
                }
            });
        }

        // A new set is made on each call around the reused animators; setDuration gives every
        // child 1000 ms, and each child repeats without end.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(primaryXAnimator, secondaryXAnimator, radiusAnimator);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    public void stopLoading() {
        Runnable stop = new Runnable() {
            @Override
            public void run() {
                if (animatorSet != null) {
                    // Cancels the set but leaves the animators' update listeners in place, so a
                    // later startLoading reuses them; the circles keep the positions and radii
                    // from the last frame.
                    clearAnimation();
                    animatorSet.cancel();
                    animatorSet.removeAllListeners();
                }
            }
        };
        post(stop);
        // A detached view holds its posts until it is attached again, so the stop also runs now.
        if (!isAttachedToWindow()) {
            stop.run();
        }
    }
}
