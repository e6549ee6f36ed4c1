/*
 * A TextureView that takes explicit pixel sizes from its layout params and returns snapshots
 * cropped to the screen's aspect ratio. onMeasure replaces the parent's measure specs only when
 * both layout sizes are positive. getBitmap post-processes the frame that TextureView captures.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.scanner.util.BitmapUtil;
import com.vivo.scanner.util.DisplayUtil;

public class ScanTextureView extends TextureView {
    private int drawViewHeight;
    private int drawViewWidth;

    public ScanTextureView(Context context) {
        this(context, null);
    }

    public ScanTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ScanTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        this.drawViewWidth = params.width;
        this.drawViewHeight = params.height;
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so with either one the parent's
        // specs are kept unchanged.
        if (this.drawViewWidth > 0 && this.drawViewHeight > 0) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.drawViewWidth, 1073741824);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.drawViewHeight, 1073741824);
        }
        // With fixed layout sizes, the view measures to exactly those pixels whatever the parent
        // offered.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = super.getBitmap();
        if (bitmap == null) {
            return null;
        }
        // TextureView returns null before its surface is available, and that null is passed on;
        // otherwise the frame goes to BitmapUtil.cropToRatio with the screen ratio.
        return BitmapUtil.cropToRatio(bitmap, DisplayUtil.getScreenRatio(getContext()));
    }
}
