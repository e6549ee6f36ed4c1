package com.vivo.scanner.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Lies over the camera preview while the camera is closed or opening, showing the last frame
 * (or its plain background before the first one).
 */
public class TextureCover extends ImageView {

    public TextureCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void show(Bitmap frame) {
        setImageBitmap(frame);
        show();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
