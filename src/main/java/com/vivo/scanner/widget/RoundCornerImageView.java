/*
 * Draws an ImageView's bitmap through a rounded mask image instead of the default ImageView
 * drawing. onDraw chooses the path: a bitmap drawable that has an image matrix or top or left
 * padding goes through drawMaskedImage, and any other drawable is drawn straight onto the canvas.
 * drawMaskedImage first paints the mask into an offscreen layer, then draws the bitmap with SRC_IN
 * so it only shows where the mask is opaque. onSizeChanged records the layer size, and
 * setIfIsAppIcon turns on extra enlargement for icons whose lower part is transparent.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vivo.scanner.R;

public class RoundCornerImageView extends ImageView {
    private boolean isAppIcon;
    private int viewHeight;
    private int viewWidth;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isAppIcon = false;
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.isAppIcon = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // A zero-size view has nothing to scale into; the scale arithmetic in drawMaskedImage
        // divides by these sizes.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (drawable instanceof BitmapDrawable
                && (getImageMatrix() != null || getPaddingTop() != 0 || getPaddingLeft() != 0)) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                drawMaskedImage(canvas, bitmap);
            }
        } else {
            // The drawable is drawn at its own bounds with no image matrix, because super.onDraw
            // is never called.
            drawable.draw(canvas);
        }
    }

    private void drawMaskedImage(Canvas canvas, Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        PorterDuffXfermode dstIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // The layer is bounded by the size stored in onSizeChanged; every draw until restore
        // composites inside it.
        canvas.saveLayer(0.0f, 0.0f, this.viewWidth, this.viewHeight, null, 31);
        Bitmap bitmapMask = BitmapFactory.decodeResource(getResources(), R.drawable.card_image_mask);
        paint.setXfermode(null);
        float srcMaskWidth = bitmapMask.getWidth();
        float viewSize = getWidth();
        // The mask is fitted to 98.5% of the view width and centred. For example, a 200 px view
        // and a 100 px mask give scale 1.97, a 197 px mask, and a shift of round(1.5) = 2 px on
        // both axes.
        float scale = (viewSize / srcMaskWidth) * 0.985f;
        float offset = viewSize - (srcMaskWidth * scale);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(0.5f * offset), Math.round(0.5f * offset));
        // The mask turns with the view's own rotation around the view centre, and the bitmap below
        // is turned the same way, so the two stay aligned.
        matrix.postRotate(getRotation(), (int) viewSize / 2, (int) viewSize / 2);
        canvas.drawBitmap(bitmapMask, matrix, paint);
        paint.setXfermode(dstIn);
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        float factor = 1.0f;
        if (this.isAppIcon) {
            // Share of transparent rows in the lower half of the icon's centre column
            int count = 0;
            int half = srcHeight / 2;
            // Rows are read from the bottom row upward at x = srcWidth / 2, for offset2 from 0 to
            // half inclusive.
            for (int offset2 = 0; offset2 <= half; offset2++) {
                int alpha = Color.alpha(bitmap.getPixel(srcWidth / 2, (srcHeight - offset2) - 1));
                if (alpha == 0) {
                    count++;
                }
            }
            // For example, height 100 gives half 50; 10 transparent rows give factor 0.8, so the
            // scale below grows by 1.25 and the transparent band moves out past the mask.
            factor = 1.0f - (float) count / half;
        }
        int viewW = getWidth();
        int viewH = getHeight();
        Matrix mat = new Matrix();
        float bcS;
        // Cross-multiplying compares aspect ratios, and the image is scaled to fill the view
        // (centre-crop). For example, a 400x200 bitmap in a 100x100 view: 40000 > 20000, so bcS =
        // 0.5, the bitmap is drawn at 200x100 with left -50 and top 0.
        if (srcWidth * viewH > viewW * srcHeight) {
            bcS = ((float) viewH / srcHeight) / factor;
        } else {
            bcS = ((float) viewW / srcWidth) / factor;
        }
        float left = (viewW - (srcWidth * bcS)) * 0.5f;
        float top = (viewH - (srcHeight * bcS)) * 0.5f;
        mat.setScale(bcS, bcS);
        mat.postTranslate(left, top);
        mat.postRotate(getRotation(), viewW / 2, viewH / 2);
        // The filter turns on antialiasing and bitmap filtering for the scaled, possibly rotated,
        // bitmap.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, mat, paint);
        // restore composites the masked layer back onto the view's canvas.
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void setIfIsAppIcon(boolean isAppIcon) {
        this.isAppIcon = isAppIcon;
    }
}
