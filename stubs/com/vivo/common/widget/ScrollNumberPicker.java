/*
 * Stand-in for the phone maker's framework widget com.vivo.common.widget.ScrollNumberPicker (part
 * of the vendor's system framework, served by no registry): the members LanguageChooseDialog
 * calls. A vertical wheel of texts: dragged or flung, it settles on the item at its centre and
 * tells the listener of a new selection; a disabled wheel ignores touches and is drawn grey.
 */
package com.vivo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

public class ScrollNumberPicker extends View {

    public interface OnChangedListener {
        void onChanged(String oldVal, String newVal);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private OnChangedListener listener;
    private String[] items = new String[0];
    private int visibleCount = 5;
    private int selected;
    /** Scroll position in pixels: the item at the centre is position / itemHeight. */
    private float position;
    private float lastY;
    private boolean wrapWheel;
    private float selectedTextSize = 24f;
    private float scrollTextSize = 20f;

    public ScrollNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRange(String[] range, int visibleItems) {
        items = range;
        visibleCount = visibleItems;
        selected = 0;
        position = 0;
        scroller.forceFinished(true);
        requestLayout();
        invalidate();
    }

    /** Shows the item with this text at the centre, without telling the listener. */
    public void setScrollItemPositionByRange(String text) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(text)) {
                scroller.forceFinished(true);
                selected = i;
                position = i * itemHeight();
                invalidate();
                return;
            }
        }
    }

    public String getSelectItemText() {
        return items.length == 0 ? null : items[selected];
    }

    public void setWrapWheel(boolean wrap) {
        wrapWheel = wrap;
    }

    public void setSelectedItemTextSize(float size) {
        selectedTextSize = size;
        requestLayout();
    }

    public void setScrollItemTextSize(float size) {
        scrollTextSize = size;
        invalidate();
    }

    public void setOnSelectChangedListener(OnChangedListener changedListener) {
        listener = changedListener;
    }

    /** Ends a running fling or settle at once, on the last selected item. */
    public void stopFling() {
        scroller.forceFinished(true);
        position = selected * itemHeight();
        invalidate();
    }

    private float itemHeight() {
        return selectedTextSize * 1.8f;
    }

    private int indexAt(float pos) {
        int index = Math.round(pos / itemHeight());
        return wrapWheel ? Math.floorMod(index, Math.max(items.length, 1))
                : Math.max(0, Math.min(items.length - 1, index));
    }

    private float clamp(float pos) {
        return wrapWheel ? pos : Math.max(0, Math.min((items.length - 1) * itemHeight(), pos));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(selectedTextSize);
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, paint.measureText(item));
        }
        setMeasuredDimension(resolveSize((int) widest + 2 * (int) selectedTextSize, widthMeasureSpec),
                resolveSize((int) (visibleCount * itemHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.length == 0) {
            return;
        }
        float h = itemHeight();
        int centre = Math.round(position / h);
        for (int k = -visibleCount / 2 - 1; k <= visibleCount / 2 + 1; k++) {
            int index = centre + k;
            if (wrapWheel) {
                index = Math.floorMod(index, items.length);
            } else if (index < 0 || index >= items.length) {
                continue;
            }
            float y = getHeight() / 2f + (centre + k) * h - position;
            boolean atCentre = k == 0;
            paint.setTextSize(atCentre ? selectedTextSize : scrollTextSize);
            paint.setColor(!isEnabled() ? Color.LTGRAY : atCentre ? Color.BLACK : Color.GRAY);
            canvas.drawText(items[index], getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.length == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                position = clamp(position + lastY - event.getY());
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                int max = wrapWheel ? Integer.MAX_VALUE : (int) ((items.length - 1) * itemHeight());
                int min = wrapWheel ? Integer.MIN_VALUE : 0;
                scroller.fling(0, (int) position, 0, velocity, 0, 0, min, max);
                settle(scroller.getFinalY());
                break;
            default:
                break;
        }
        return true;
    }

    /** Scrolls on from the fling's end to the nearest item, which becomes the selection. */
    private void settle(int flingEnd) {
        float target = Math.round(flingEnd / itemHeight()) * itemHeight();
        scroller.forceFinished(true);
        scroller.startScroll(0, (int) position, 0, (int) (clamp(target) - position), 300);
        int old = selected;
        selected = indexAt(target);
        postInvalidateOnAnimation();
        if (old != selected && listener != null) {
            listener.onChanged(items[old], items[selected]);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            position = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }
}
