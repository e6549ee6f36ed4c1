/*
 * Turns touches on this frame into two kinds of callbacks. Horizontal flings are detected by a
 * GestureDetector that is fed every event. Pinch zoom steps are computed from the pointer count
 * and span tracked in onTouchEvent. The other detector callbacks do nothing, and setTouchLocked
 * makes the layout ignore touches until it is unlocked.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.vivo.scanner.util.AppUtils;

public class FlingLayout extends FrameLayout implements GestureDetector.OnGestureListener {
    private GestureDetector gestureDetector;
    private OnFlingListener flingListener;
    private OnFingerMoveListener fingerMoveListener;
    /**
     * Fingers down in the current gesture; pinch steps are reported only while it is at least 2.
     */
    private int pointerCount = 0;
    /**
     * Span at the last reported step, so each step is relative to the previous one and not to
     * where the pinch began.
     */
    private float lastSpan;
    private boolean touchLocked;

    public FlingLayout(Context context) {
        this(context, null);
    }

    public FlingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, this);
    }

    public void setTouchLocked(boolean locked) {
        touchLocked = locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for ACTION_DOWN means this view gets no further events of that gesture,
        // even if it is unlocked midway.
        if (touchLocked) {
            return false;
        }
        // Its result is ignored, so onDown returning false doesn't stop flings being reported;
        // returning true below keeps the event stream coming.
        gestureDetector.onTouchEvent(event);
        float span;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                break;
            case MotionEvent.ACTION_UP:
                pointerCount = 0;
                break;
            // ACTION_CANCEL isn't handled, so a cancelled gesture keeps its count until the next
            // ACTION_DOWN resets it to 1.
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = AppUtils.getPointerDistance(event);
                pointerCount++;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount >= 2) {
                    span = AppUtils.getPointerDistance(event);
                    if (fingerMoveListener != null
                            && (span > lastSpan + 0f || span < lastSpan - 0f)) {
                        fingerMoveListener.onFingerZoom((span / lastSpan) - 1f);
                        lastSpan = span;
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only flings more horizontal than vertical are reported; a positive x velocity means
        // rightward.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX > 0f) {
                if (flingListener != null) {
                    flingListener.onFlingRight();
                }
            } else {
                if (flingListener != null) {
                    flingListener.onFlingLeft();
                }
            }
        }
        return false;
    }

    public void setOnFlingListener(OnFlingListener listener) {
        flingListener = listener;
    }

    public void setOnFingerMoveListener(OnFingerMoveListener listener) {
        fingerMoveListener = listener;
    }

    public static interface OnFlingListener {
        public void onFlingLeft();
        public void onFlingRight();
    }

    public static interface OnFingerMoveListener {
        public void onFingerZoom(float zoom);
    }
}
