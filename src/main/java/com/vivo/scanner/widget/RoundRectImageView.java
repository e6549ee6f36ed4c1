/*
 * Shows a bitmap drawable stretched to the view and clipped to a rounded rectangle. The radius
 * defaults to 6 dp and can be set through the RoundRectImageView styleable. getRoundBitmap renders
 * a rounded copy into a bitmap the size of the view. onDraw caches that copy in mRoundBitmap and
 * keys it on the source held in mBitmap. Drawables that are not bitmaps fall back to the normal
 * ImageView drawing.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vivo.scanner.R;
import com.vivo.scanner.util.DisplayUtil;

public class RoundRectImageView extends ImageView {
    private Bitmap mBitmap;
    private Rect mDestRect;
    private float mRadius;
    private Bitmap mRoundBitmap;
    private Paint mpaint;

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mRadius = DisplayUtil.dp2px(getContext(), 6.0f);
        this.mpaint = new Paint();
        this.mDestRect = new Rect();
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RoundRectImageView);
        // Index 0 is the first attribute of the styleable; when the attribute is absent, the dp
        // default above stays.
        this.mRadius = array.getDimension(0, this.mRadius);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The rounded copy is cached per bitmap instance and rebuilt when the bitmap or the
            // view size changes. It is sized to the view at that moment.
            if (this.mBitmap != bitmap || this.mRoundBitmap.getWidth() != getWidth()
                    || this.mRoundBitmap.getHeight() != getHeight()) {
                this.mBitmap = bitmap;
                this.mRoundBitmap = getRoundBitmap(bitmap, (int) this.mRadius);
            }
            this.mDestRect.set(0, 0, getWidth(), getHeight());
            // getRoundBitmap leaves antialiasing, a colour and SRC_IN on this shared paint; reset
            // keeps SRC_IN from applying when the cached copy is drawn.
            this.mpaint.reset();
            // The same rect is used as source and destination, so the view-sized copy is drawn
            // 1:1.
            canvas.drawBitmap(this.mRoundBitmap, this.mDestRect, this.mDestRect, this.mpaint);
            return;
        }
        super.onDraw(canvas);
    }

    private Bitmap getRoundBitmap(Bitmap bitmap, int radius) {
        Bitmap roundConcerImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundConcerImage);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect rect2 = new Rect(0, 0, getWidth(), getHeight());
        RectF rectF = new RectF(rect2);
        this.mpaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        this.mpaint.setColor(-12434878);
        // Only the rounded rectangle's coverage matters; its colour is replaced by the bitmap
        // drawn next.
        canvas.drawRoundRect(rectF, radius, radius, this.mpaint);
        this.mpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole source is stretched to the view size with no aspect correction, and SRC_IN
        // keeps it only inside the rounded rectangle.
        canvas.drawBitmap(bitmap, rect, rectF, this.mpaint);
        return roundConcerImage;
    }
}
