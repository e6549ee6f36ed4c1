package com.vivo.scanner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The sheet behind a result card: it shows (its background and children) only from the card's
 * top height down, and that edge follows the page's scroll offset.
 */
public class CustomFrameLayout extends FrameLayout {
    private int topHeight;
    private int scrollOffset;

    public CustomFrameLayout(Context context) {
        this(context, null);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopHeight(int height) {
        topHeight = height;
        invalidate();
    }

    /**
     * Records the page's scroll offset; the sheet itself does not scroll.
     */
    @Override
    public void setScrollY(int offset) {
        scrollOffset = offset;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, Math.max(0, topHeight - scrollOffset), getWidth(), getHeight());
        super.draw(canvas);
        canvas.restore();
    }
}
