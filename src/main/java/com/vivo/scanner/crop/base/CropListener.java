/*
 * Callbacks a crop source uses to report a load failure, the displayed and crop rectangles, the
 * cropped bitmap and a top margin.
 */
package com.vivo.scanner.crop.base;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface CropListener {
    void onLoadFailed();

    void onBitmapReady(Bitmap bitmap);

    void onRectReady(Rect rect);

    void onRectsReady(Rect imageRect, Rect cropRect);

    void setTopMargin(int topMargin);
}
