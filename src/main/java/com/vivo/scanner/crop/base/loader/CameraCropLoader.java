/*
 * Crop source for a bitmap already in memory with a known crop rectangle. It reports the full
 * screen size together with that rectangle, shows the bitmap, then after layout reports the
 * displayed image rect and cuts the rectangle out of the source bitmap.
 */
package com.vivo.scanner.crop.base.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;

import com.vivo.scanner.crop.base.AbstractCropView;
import com.vivo.scanner.crop.base.CropListener;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ScreenSize;

public class CameraCropLoader extends AbstractCropView {

    /**
     * Given in source-bitmap pixels and used directly by cropBitmap, so it must lie inside the
     * bitmap or Bitmap.createBitmap throws.
     */
    private Rect cropRect;

    public CameraCropLoader(Context context, Bitmap sourceBitmap, CropListener listener, Rect cropRect) {
        super(context, listener);
        this.sourceBitmap = sourceBitmap;
        this.cropRect = cropRect;
    }

    @Override
    public void loadInto(ImageView ivCrop) {
        if (listener != null) {
            // Report the full screen bounds as the image rect
            Rect imageRect = new Rect(0, 0, ScreenSize.getWidth(), ScreenSize.getHeight());
            listener.onRectsReady(imageRect, cropRect);
        }

        ivCrop.setImageBitmap(sourceBitmap);
        // Posted so the ImageView has laid out the new bitmap before computeImageRect reads its
        // size and matrix. Inside this runnable, onRectReady is called before onBitmapReady.
        ivCrop.post(() -> {
            Rect imageRect = computeImageRect(ivCrop);

            if (listener != null) {
                listener.onRectReady(imageRect);
            }

            croppedBitmap = cropBitmap(sourceBitmap, cropRect);

            if (listener != null) {
                listener.onBitmapReady(croppedBitmap);
            }
        });
    }

    @Override
    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    private Bitmap cropBitmap(Bitmap source, Rect crop) {
        Logger.debug("CameraLoadProvider", "bitmap size:" +
                source.getWidth() + "*" + source.getHeight() + "rect:" +
                crop.toString());
        return Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
    }
}
