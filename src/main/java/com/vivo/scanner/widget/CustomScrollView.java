/*
 * Extends ScrollView with two fixed 300 ms animations: one drives the vertical scroll to 0 and the
 * other from 0 to a target. Every vertical scroll position is also passed to one optional
 * listener. Each animator is created on first use, and neither starts while either one is running,
 * so upward and downward moves never overlap.
 */
package com.vivo.scanner.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.vivo.scanner.util.Logger;

public class CustomScrollView extends ScrollView {
    /**
     * Built on the first animateScrollToTop call with that call's from value; later calls reuse
     * it, so their argument has no effect.
     */
    private ValueAnimator upAnimator;
    private ValueAnimator downAnimator;
    private int touchSlop;
    private OnScrollListener scrollListener;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Each animation frame calls smoothScrollTo with the animated value and x fixed at 0, e.g.
     * from 600 the frames walk 600 down to 0 over 300 ms.
     */
    public void animateScrollToTop(int from) {
        if (upAnimator == null) {
            upAnimator = ValueAnimator.ofInt(from, 0);
            upAnimator.setDuration(300);
            upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    CustomScrollView.this.smoothScrollTo(0, (Integer) valueAnimator.getAnimatedValue());
                }
            });
        }
        if (!isAnimating()) {
            upAnimator.start();
        }
    }

    /**
     * Animates from 0 to the target wherever the view currently is; as with the upward animator,
     * only the first call's target is kept.
     */
    public void animateScrollToBottom(int to) {
        if (downAnimator == null) {
            downAnimator = ValueAnimator.ofInt(0, to);
            downAnimator.setDuration(300);
            downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    CustomScrollView.this.smoothScrollTo(0, (Integer) valueAnimator.getAnimatedValue());
                }
            });
        }
        if (!isAnimating()) {
            downAnimator.start();
        }
    }

    /**
     * Both start methods check this, so a call made mid-animation is dropped, not queued.
     */
    private boolean isAnimating() {
        return ((downAnimator != null) && (downAnimator.isRunning())) || ((upAnimator != null) && (upAnimator.isRunning()));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        super.onScrollChanged(l, t, oldL, oldT);
        Logger.debug("CustomScrollView", "raw y: " + t);
        if (scrollListener != null) {
            scrollListener.onScroll(t);
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public static interface OnScrollListener {
        public void onScroll(int y);
    }
}
