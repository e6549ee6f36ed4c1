/*
 * Clips every child of this frame to a rounded rectangle with a 6 dp corner radius. Each
 * constructor calls initClipPath, which allocates the path once. The path is rebuilt on every
 * dispatchDraw from the measured size, so the clip follows size changes with no extra bookkeeping.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vivo.scanner.util.ScreenUtils;

public class RoundCornerFrameLayout extends FrameLayout {

    private Path clipPath;
    private int cornerRadius;

    public RoundCornerFrameLayout(@NonNull Context context) {
        super(context);
        initClipPath();
    }

    public RoundCornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initClipPath();
    }

    public RoundCornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClipPath();
    }

    public RoundCornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initClipPath();
    }

    private void initClipPath() {
        clipPath = new Path();
        // The pixel radius is computed once, at construction, from the context's display metrics.
        cornerRadius = ScreenUtils.dp2px(getContext(), 6.0f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // reset is required because addRoundRect appends to the path; without it each draw would
        // stack another contour onto the clip.
        clipPath.reset();
        clipPath.addRoundRect(
                new RectF(0f, 0f, getMeasuredWidth(), getMeasuredHeight()),
                cornerRadius,
                cornerRadius,
                Path.Direction.CW);
        // The clip is set before super.dispatchDraw, so children draw inside it; the background,
        // which View.draw paints earlier, is not clipped.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }
}
