/*
 * Remembers the last Bitmap passed to setImageBitmap so callers can read it back with getBitmap,
 * which returns null until setImageBitmap has been called.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    private Bitmap bitmap;

    public MyImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Only this setter updates the stored bitmap; the other ImageView image setters leave it
        // unchanged.
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
