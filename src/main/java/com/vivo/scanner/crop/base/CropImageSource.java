/*
 * Contract for crop sources that load into an ImageView and expose source and cropped bitmaps with
 * their size.
 */
package com.vivo.scanner.crop.base;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface CropImageSource {
    void loadInto(ImageView ivCrop);

    void setListener(CropListener listener);

    Bitmap getSourceBitmap();

    Bitmap getCroppedBitmap();

    int getCroppedWidth();

    int getCroppedHeight();
}
