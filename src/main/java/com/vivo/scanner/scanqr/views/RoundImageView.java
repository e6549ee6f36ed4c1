/*
 * Shows the image clipped to a rounded rectangle. The rectangle covers the view's measured size
 * and uses a corner radius in pixels. The radius comes from the first RoundImageView style
 * attribute, or from 15 dp when the attribute is absent. onMeasure refreshes the bounds, and
 * onDraw rebuilds the clip path from them on every frame, then draws the drawable through the
 * image matrix.
 */
package com.vivo.scanner.scanqr.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.vivo.scanner.R;

public class RoundImageView extends ImageView {

    /**
     * Given in dp and converted with the display density; at density 3.0, 15 dp becomes 45 px.
     */
    private static final int defaultRadius = 15;//默认半径

    private int radius;//圆角半径
    /**
     * Both objects are reused on every draw to avoid allocating during onDraw.
     */
    private RectF bounds = new RectF();
    private Path clipPath = new Path();
    
    public RoundImageView(Context context) {
        super(context);
        init();
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultRadius, getResources().getDisplayMetrics());
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
        // Index 0 is the first attribute declared in the RoundImageView styleable.
        radius = a.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultRadius,getResources().getDisplayMetrics()));
        a.recycle();
    }

    private void init() {
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The clip uses the whole measured size, so it ignores padding.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        // Only an intrinsic size of 0 stops drawing; a drawable reporting -1 (no intrinsic size)
        // still goes on to be drawn.
        if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return; // nothing to draw (empty bounds)
        }

        // save and restore keep the clip and the matrix from affecting anything drawn later on
        // this canvas.
        canvas.save();

        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CCW);
        canvas.clipPath(clipPath);

        // The image matrix holds the placement ImageView computes for the scale type; this onDraw
        // replaces the inherited one, so the matrix is applied here.
        Matrix concat = getImageMatrix();

        if (concat != null) {
            canvas.concat(concat);
        }

        drawable.draw(canvas);
        canvas.restore();
    }
}
