/*
 * Crop source that loads an image by URI and file path. It first shows a thumbnail and reports its
 * displayed rect, then loads the full file with Glide at the view's size. When the full image
 * arrives it replaces the thumbnail and becomes sourceBitmap, and the part under the mask is cut
 * out. The image rect and maskRect are reported before the cropped bitmap.
 */
package com.vivo.scanner.crop.base.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.vivo.scanner.crop.base.AbstractCropView;
import com.vivo.scanner.crop.base.CropListener;
import com.vivo.scanner.util.BitmapUtil;
import com.vivo.scanner.util.ImageSaver;
import com.vivo.scanner.util.MediaPathResolver;

import java.io.File;

public class GlideCropLoader extends AbstractCropView {

    private String uri;
    private String filePath;

    public GlideCropLoader(Context context, String uri, String filePath, CropListener listener) {
        super(context, listener);
        this.uri = uri;
        this.filePath = filePath;
    }

    @Override
    public void loadInto(ImageView ivCrop) {
        // Deferred to the view's queue so the view has normally been measured by then, since
        // loadWithGlide sizes its request from getWidth and getHeight.
        ivCrop.post(() -> loadImage(ivCrop));
    }

    @SuppressLint("CheckResult")
    private void loadImage(ImageView ivCrop) {
        decodeLocalImage(ivCrop);
        loadWithGlide(ivCrop);
    }

    private void decodeLocalImage(ImageView ivCrop) {
        Bitmap source = MediaPathResolver.getThumbnail(ivCrop.getContext().getContentResolver(), uri);

        // Below API level Q the thumbnail is rotated by the file's stored rotation; from Q on it
        // is shown as returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int rotation = ImageSaver.getImageRotation(filePath);
            source = BitmapUtil.rotateBitmap(source, rotation);
        }

        if (source != null) {
            ivCrop.setImageBitmap(source);
        }

        Rect imageRect = computeImageRect(ivCrop);
        if (listener != null) {
            listener.onRectReady(imageRect);
        }
    }

    private void loadWithGlide(ImageView ivCrop) {
        // fitCenter scales the whole image to fit the requested size, and DiskCacheStrategy.NONE
        // keeps the result out of Glide's disk cache.
        RequestOptions requestOptions = new RequestOptions()
                .fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(ivCrop.getContext())
                .asBitmap()
                .load(new File(filePath))
                .apply(requestOptions)
                .listener(new GlideRequestListener(ivCrop, listener))
                .submit(ivCrop.getWidth(), ivCrop.getHeight());
    }

    /**
     * Maps the mask onto the bitmap. The matrix translation is raised to at least the side margin
     * and the top area height, and the amounts raised become offsets into the bitmap. Example: a
     * 1080x2000 view with translation (0, 300), margin 40, top area 200 and padding 20 gives
     * maskRect (40, 320, 1040, 1680) and a 999x1359 crop at (40, 20). An axis whose size is not
     * positive or overruns the bitmap falls back to the whole bitmap from 0.
     */
    protected Bitmap cropToMask(ImageView ivCrop, Bitmap source) {
        int mTransXImage = 0;
        int mTransYImage = 0;
        float[] values = new float[9];
        Matrix m = ivCrop.getImageMatrix();
        m.getValues(values);
        int offsetX;
        int offsetY;

        mTransXImage = (int) values[Matrix.MTRANS_X];
        mTransYImage = (int) values[Matrix.MTRANS_Y];
        offsetX = 0;
        offsetY = 0;

        if (mTransXImage < maskMarginHorizontal) {
            offsetX = maskMarginHorizontal - mTransXImage;
            mTransXImage = maskMarginHorizontal;
        }

        if (mTransYImage < topAreaHeight) {
            offsetY = topAreaHeight - mTransYImage;
            mTransYImage = topAreaHeight;
        }


        int width = ivCrop.getWidth() - mTransXImage * 2;
        int height = ivCrop.getHeight() - mTransYImage * 2 - cropPadding * 2;

        final int left = mTransXImage;
        final int top = mTransYImage + cropPadding;

        // maskRect is set before the one-pixel shrink and the fallback, so it keeps the view-space
        // mask even when the bitmap crop takes the whole image.
        maskRect.set(
                left,
                top,
                left + width,
                top + height
        );

        offsetY += cropPadding;


        width -= 1;
        height -= 1;

        // Fall back to the whole bitmap when the mask does not fit inside it
        if (width <= 0
                || offsetX + width > source.getWidth()) {
            width = source.getWidth();
            offsetX = 0;
        }

        if (height <= 0
                || offsetY + height > source.getHeight()) {
            height = source.getHeight();
            offsetY = 0;
        }

        return Bitmap.createBitmap(
                source,
                offsetX,
                offsetY,
                width,
                height
        );
    }

    /**
     * Keeps the listener that was set when the request started, so a later setListener does not
     * reach a load already in flight.
     */
    private class GlideRequestListener implements RequestListener<Bitmap> {
        private ImageView imageView;
        private CropListener listener;

        public GlideRequestListener(ImageView imageView, CropListener listener) {
            this.imageView = imageView;
            this.listener = listener;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            if (listener != null) {
                listener.onLoadFailed();
            }
            // Returning false lets Glide still pass the failure on to the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            // Without a listener the result is dropped: nothing is shown, stored or cropped.
            if (listener == null) {
                return false;
            }
            imageView.setImageBitmap(resource);
            sourceBitmap = resource;
            croppedBitmap = cropToMask(imageView, resource);
            Rect imageRect = computeImageRect(imageView);
            listener.onRectsReady(imageRect, maskRect);
            listener.onBitmapReady(croppedBitmap);
            return false;
        }
    }
}
