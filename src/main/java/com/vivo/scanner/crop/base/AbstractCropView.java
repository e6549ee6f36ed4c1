/*
 * Base for crop sources that show an image in an ImageView and expose a source bitmap and a
 * cropped bitmap. The constructor reads mask, padding and top-area sizes from resources and, based
 * on the screen shape, pushes a top margin to the listener. Subclasses then use those sizes and
 * computeImageRect while loading, and fill sourceBitmap and croppedBitmap, which the getters
 * return as they stand.
 */
package com.vivo.scanner.crop.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.widget.ImageView;

import com.vivo.scanner.R;
import com.vivo.scanner.util.DisplayUtil;

public abstract class AbstractCropView implements CropImageSource {
    protected int maskHeight;
    protected int maskMarginHorizontal;
    protected int topAreaHeight;
    protected int cropPadding;
    /**
     * Filled in place by subclasses with the mask area in view pixels, so anyone holding this Rect
     * sees the latest mask.
     */
    protected Rect maskRect = new Rect();
    protected Bitmap sourceBitmap;
    protected Bitmap croppedBitmap;
    protected CropListener listener;

    public AbstractCropView(Context context, CropListener listener) {
        this.listener = listener;
        // The listener is stored first because initDimensions may call setTopMargin on it during
        // construction.
        initDimensions(context);
    }

    private void initDimensions(Context context) {
        maskHeight = context.getResources().getDimensionPixelSize(R.dimen.ai_scan_mask_height);
        maskMarginHorizontal = context.getResources().getDimensionPixelSize(R.dimen.mask_margin_horizontal);
        cropPadding = context.getResources().getDimensionPixelOffset(R.dimen.ai_scan_crop_image_imageView_padding);
        // Without a notch, the status bar height is subtracted from the top area and 16 pixels are
        // added back. With a notch, the raw top area height is used and the margin depends on
        // whether the screen has a hole.
        if (!DisplayUtil.hasNotch()) {
            topAreaHeight = context.getResources().getDimensionPixelSize(R.dimen.main_top_area_height) - DisplayUtil.getStatusBarHeight(context) + 16;
            if (listener != null) {
                listener.setTopMargin(context.getResources().getDimensionPixelOffset(R.dimen.top_bar_btn_margin_toiop_with_groove));
            }
        } else {
            int converMargin;
            if (DisplayUtil.isHoleScreen()) {
                converMargin = context.getResources().getDimensionPixelOffset(R.dimen.top_bar_btn_margin_top_with_hole);
            } else {
                converMargin = context.getResources().getDimensionPixelOffset(R.dimen.ai_scan_main_language_layout_margin_top);
            }
            if (listener != null) {
                listener.setTopMargin(converMargin);
            }
            topAreaHeight = context.getResources().getDimensionPixelSize(R.dimen.main_top_area_height);
        }
    }

    /**
     * Returns the part of the view the drawable covers once the image matrix is applied, clamped
     * to the view, or an empty Rect when no drawable is set. Example: a 1000x800 drawable at scale
     * 0.5 with translation (10, -20) in a 520x380 view gives (10, 0, 510, 380).
     */
    protected Rect computeImageRect(ImageView ivCrop) {
        if (ivCrop.getDrawable() == null) {
            return new Rect();
        }
        float[] values = new float[9];
        Matrix m = ivCrop.getImageMatrix();
        m.getValues(values);
        final float mScaleX = values[Matrix.MSCALE_X];
        final float mScaleY = values[Matrix.MSCALE_Y];
        final float mTransX = values[Matrix.MTRANS_X];
        final float mTransY = values[Matrix.MTRANS_Y];
        int nScaleX = ivCrop.getDrawable().getIntrinsicWidth();
        int nScaleY = ivCrop.getDrawable().getIntrinsicHeight();

        int mScaleXImage = Math.round(nScaleX * mScaleX);
        int mScaleYImage = Math.round(nScaleY * mScaleY);
        int mTransXImage = Math.round(Math.max(mTransX, 0));
        int mTransYImage = Math.round(Math.max(mTransY, 0));
        return new Rect(
                mTransXImage,
                mTransYImage,
                Math.min(Math.round(mTransX) + mScaleXImage, ivCrop.getWidth()),
                Math.min(Math.round(mTransY) + mScaleYImage, ivCrop.getHeight())
        );
    }

    @Override
    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    @Override
    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }


    @Override
    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    @Override
    public int getCroppedWidth() {
        return croppedBitmap == null ? 0 : croppedBitmap.getWidth();
    }

    @Override
    public int getCroppedHeight() {
        return croppedBitmap == null ? 0 : croppedBitmap.getHeight();
    }
}
