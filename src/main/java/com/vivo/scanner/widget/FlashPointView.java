/*
 * Draws one white dot at a time at a random point inside a rectangle. Each dot grows while it
 * fades in and then out over one second, and the next dot starts as each one ends. startFlash
 * builds the keyframes and an animator whose frames land in currentFrame, which onDraw paints
 * while running is set. stopFlash removes the pending delayed start and cancels the animator. The
 * cancelled flag keeps the end callback from chaining another dot until startFlashDelayed clears
 * it.
 */
package com.vivo.scanner.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.vivo.scanner.R;
import com.vivo.scanner.util.DisplayUtil;

import java.util.ArrayList;

public class FlashPointView extends View {
    private ArrayList<DotState> flashFrames = new ArrayList<DotState>();
    private float rectLeft = 0f;
    private float rectTop = 0f;
    private float rectRight = 0f;
    private float rectBottom = 0f;
    private Paint paint = new Paint();
    private boolean running = false;
    private int flashCount = 5;
    private float centerX = 0f;
    private float centerY = 0f;
    private float rectWidth = 0f;
    private float rectHeight = 0f;
    private double maxRadius = 0;
    /**
     * Peak alpha of a dot, reached only at its middle keyframe.
     */
    private int maxAlpha = 0xcc;
    private int minRadiusPx;
    private int maxRadiusPx;
    private DotState currentFrame;
    private ValueAnimator flashAnimator;
    private FlashRestartTask restartTask;
    private boolean cancelled;
    private Context context;

    /**
     * Sets anti-aliasing and bitmap filtering on every paint used while it is installed, clearing
     * no flags.
     */
    public static final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public FlashPointView(Context context) {
        this(context, null);

        initialize(context);
    }

    public FlashPointView(Context context, AttributeSet attr) {
        super(context, attr);

        initialize(context);
    }

    /**
     * Sets a default area from the real screen size, e.g. a 1080 by 2400 screen gives left 162,
     * top 108, right 918, bottom 1428; setFlashRect replaces it.
     */
    private void initialize(Context context) {
        this.context = context;

        Size screenSize = DisplayUtil.getRealScreenSize(context);
        rectLeft = (float) (0.15 * screenSize.getWidth());
        rectTop = (float) (0.1 * screenSize.getWidth());
        rectRight = (float) (rectLeft + (screenSize.getWidth() * 0.7d));
        rectBottom = (float) (rectTop + (screenSize.getHeight() * 0.55d));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getColor(R.color.white));

        // Radius bounds in pixels; the random rate in startFlash scales both by up to 15 percent
        // either way.
        minRadiusPx = DisplayUtil.dp2px(context, 5f);
        maxRadiusPx = DisplayUtil.dp2px(context, 10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // currentFrame is set only by the animator, so nothing is drawn before startFlash or after
        // stopFlash.
        if (!running) {
            return;
        }
        canvas.setDrawFilter(drawFilter);
        paint.setAlpha(currentFrame.dotAlpha);
        canvas.drawCircle(currentFrame.centerX, currentFrame.centerY, currentFrame.radius, paint);

    }

    public void setFlashRect(RectF area) {
        if (area == null) {
            return;
        }
        rectLeft = area.left;
        rectTop = area.top;
        rectRight = area.right;
        rectBottom = area.bottom;
        centerX = (rectLeft + rectRight) / 2f;
        centerY = (rectTop + rectBottom) / 2f;
        rectWidth = area.width();
        rectHeight = area.height();
        // Half the diagonal of the area, e.g. 600 by 800 gives 500.
        maxRadius = Math.sqrt(Math.pow((rectWidth / 2f), 2) + Math.pow((rectHeight / 2f), 2));
        // Scales the current flashCount by the area over 1222128 square pixels, capped at 1, and
        // floors the result at 3, e.g. 600 by 800 from 5: 480000/1222128 is about 0.39, times 5
        // about 1.96, ceil 2, result 3.
        flashCount = (int) Math.max(
                3d, Math.ceil(Math.min(1,
                        rectWidth * rectHeight / 1222128f) * flashCount));
    }

    /**
     * Each call posts a new restart task and keeps only that one for stopFlash to remove.
     */
    public void startFlashDelayed(int delayMillis) {
        cancelled = false;
        restartTask = new FlashRestartTask();
        postDelayed(restartTask, delayMillis);
    }

    public void startFlash() {
        // cancelled is set by stopFlash and cleared by startFlashDelayed, so the end of a cancelled
        // dot starts no new one.
        if ((flashAnimator != null && flashAnimator.isRunning()) || cancelled) {
            return;
        }
        int putX = (int) (rectLeft + Math.random() * (rectRight - rectLeft));
        int putY = (int) (rectTop + Math.random() * (rectBottom - rectTop));
        // rate lies between -0.15 and 0.15 and scales all three radii of this dot alike.
        double rate = Math.random() > 0.5 ? Math.random()
                * 0.15 : Math.random() * 0.15 * -1;

        // With minRadiusPx 15, maxRadiusPx 30 and rate 0, the keyframes are radius 15 at alpha 0,
        // then 18 at alpha 0xcc, then 30 at alpha 0; with three values the middle one falls at 500
        // ms.
        DotState start = new DotState(putX, putY, (int) (minRadiusPx * (1 + rate)), paint, 0);
        DotState startUp = new DotState(putX, putY, (int) (minRadiusPx * (1 + rate)
                + (maxRadiusPx - minRadiusPx) * (1 + rate) / 4), paint, maxAlpha);

        DotState max = new DotState(putX, putY, (int) (maxRadiusPx * (1 + rate)), paint, 0);

        flashAnimator = ValueAnimator.ofObject(new PointEvaluator(), start, startUp, max);
        flashAnimator.setInterpolator(new LinearInterpolator());
        flashAnimator.setDuration(1000);
        flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                currentFrame = (DotState) valueAnimator.getAnimatedValue();
                FlashPointView.this.invalidate();
            }
        });

        // Chains the next dot from the end of this one; stopFlash drops this listener after
        // cancelling.
        flashAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startFlash();
            }
        });
        flashAnimator.start();
        running = true;
    }

    /**
     * ValueAnimator.cancel also fires onAnimationEnd, which is why cancelled is set before the
     * cancel call.
     */
    public void stopFlash() {
        removeCallbacks(restartTask);
        clearAnimation();
        cancelled = true;
        running = false;
        if (flashAnimator != null) {
            flashAnimator.cancel();
            flashAnimator.removeAllListeners();
        }
    }

    // Draws random values, sorting them by distance from 0.5, until one bucket is full; returns the last draw.
    private double getRandomAroundHalf() {
        // The loop body runs at least once, so the result comes from a real draw; e.g. draws 0.95
        // (far), 0.15 (mid) and 0.6 (near) return 0.6.
        double random = Math.random();
        int farCount = 0;
        int midCount = 0;
        int nearCount = 0;
        double deta = 0.0;
        while (true) {
            if (farCount >= 2 || midCount >= 2 || nearCount >= 1) {
                break;
            }
            deta = random - 0.5;
            if (Math.abs(deta) < 0.3) {
                nearCount++;
            } else if (Math.abs(deta) < 0.4) {
                midCount++;
            } else {
                farCount++;
            }
            random = Math.random();
        }
        return deta + 0.5;
    }

    /**
     * Posted by startFlashDelayed and kept in restartTask so stopFlash can remove it before it
     * runs.
     */
    class FlashRestartTask implements Runnable {
        @Override
        public void run() {
            startFlash();
        }
    }
}
