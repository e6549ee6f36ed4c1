package com.vivo.scanner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A result card's root that can be pulled down past the top of its content: the content follows
 * the finger, and a pull longer than the view height set by the screen tells the listener (the
 * screen then closes); a shorter pull springs back.
 */
public class OverScrollLayout extends LinearLayout {

    public interface OnScrollToBottomListener {
        void onScrollToBottom();
    }

    private final int touchSlop;
    private int viewHeight;
    private float downY;
    private OnScrollToBottomListener listener;

    public OverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The pull distance, in pixels, past which the listener is told. */
    public void setViewHeight(int height) {
        viewHeight = height;
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener scrollListener) {
        listener = scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        // a downward pull is taken over only when the content under the finger is at its top
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > touchSlop
                && !canScrollUp(this, event.getX(), event.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pull = Math.max(0, event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, -(int) pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                if (pull > viewHeight && listener != null) {
                    listener.onScrollToBottom();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()
                        && canScrollUp(child, x - child.getLeft(), y - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }
}
