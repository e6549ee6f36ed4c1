/*
 * Lets the user drag this layout down with a damped finger motion. On release it either reports a
 * dismiss or springs back to its starting position. A Scroller holds the target scroll, each move
 * extends that target from its previous final position, and computeScroll applies it frame by
 * frame. Interception depends only on the offset passed to setScrollY, so a downward drag is taken
 * over only while that offset is 0.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.vivo.scanner.R;
import com.vivo.scanner.util.Logger;

public class DragLinearLayout extends LinearLayout {
    private int lastX;
    private int lastY;
    /**
     * Read from the first attribute of the DragLinearLayout styleable; each pixel of finger travel
     * moves the content by this factor.
     */
    private float dragFactor = 0.5f;
    private int scrollOffset;
    private Scroller scroller;
    private int dismissHeight;
    private OnScrollToBottomListener scrollToBottomListener;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DragLinearLayout);

        dragFactor = a.getFloat(0, dragFactor);
        a.recycle();
    }

    /**
     * Stores the caller's offset without scrolling this view; onInterceptTouchEvent uses it to
     * decide whether a downward drag belongs to this layout.
     */
    @Override
    public void setScrollY(int offset) {
        scrollOffset = offset;
    }

    public void setDismissHeight(int height) {
        dismissHeight = height;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                // The finger moved down more than sideways, e.g. 5 px right and 30 px down, so the
                // gesture is claimed and later events go to onTouchEvent.
                if (deltaY > 0 && deltaY > deltaX) {
                    if (scrollOffset == 0) {
                        return true;
                    }
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Dragging down 40 px with factor 0.5 adds -20 to the target, pushing scrollY
                // negative so the content moves down.
                smoothScrollBy(0, (int) ((lastY - y) * dragFactor));
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Logger.debug("DragLinearLayout", "scroll y: " + getScrollY());
                // With dismissHeight 600, a release more than 300 px down dismisses; anything
                // less, or an upward offset, springs back. getScrollY is the current animated
                // position, not the Scroller's target.
                if (getScrollY() < 0 && -getScrollY() > (dismissHeight / 2f)) {
                    if (scrollToBottomListener != null) {
                        scrollToBottomListener.onScrollToBottom();
                    }
                } else {
                    scrollToOrigin(0, 0);
                }
                break;
        }
        return true;
    }

    /**
     * Scrolls by the gap between the destination and the Scroller's final position, so an
     * unfinished animation is redirected instead of stacked.
     */
    private void scrollToOrigin(int destX, int destY) {
        smoothScrollBy(destX - scroller.getFinalX(), destY - scroller.getFinalY());
    }

    /**
     * Starting from the final position instead of the current one lets quick successive moves add
     * up; invalidate leads to computeScroll.
     */
    private void smoothScrollBy(int dx, int dy) {
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy, 1000);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // postInvalidate keeps frames coming until the 1000 ms scroll finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }

        super.computeScroll();
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        scrollToBottomListener = listener;
    }

    public static interface OnScrollToBottomListener {
        public void onScrollToBottom();
    }
}
