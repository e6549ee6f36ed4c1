/*
 * Holds three FlashPointView children, each filling the whole layout, added in the constructor.
 * onSizeChanged gives every child the layout's full area as its flash rectangle, and startFlash
 * starts them at staggered delays. stopAnimation, start and stop only forward to stopFlash or
 * startFlash.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The "bubbles" over the scan frame: a few FlashPointViews, each fading dots in and out at random
 * places of this layout, started one after another.
 */
public class FlashPointLayout extends FrameLayout {
    /**
     * Number of FlashPointView children the constructor adds.
     */
    private static final int POINTS = 3;
    /**
     * Child i starts after i times this delay, so three points start at 0, 300 and 600 ms.
     */
    private static final int STAGGER_MILLIS = 300;

    public FlashPointLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < POINTS; i++) {
            addView(new FlashPointView(context), new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Each new size resets every child's flash rectangle to the full new bounds, so dots stay
     * inside the layout after a resize.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < getChildCount(); i++) {
            ((FlashPointView) getChildAt(i)).setFlashRect(new RectF(0, 0, w, h));
        }
    }

    public void startFlash() {
        for (int i = 0; i < getChildCount(); i++) {
            ((FlashPointView) getChildAt(i)).startFlashDelayed(i * STAGGER_MILLIS);
        }
    }

    public void stopFlash() {
        for (int i = 0; i < getChildCount(); i++) {
            ((FlashPointView) getChildAt(i)).stopFlash();
        }
    }

    public void stopAnimation() {
        stopFlash();
    }

    public void start() {
        startFlash();
    }

    public void stop() {
        stopFlash();
    }
}
