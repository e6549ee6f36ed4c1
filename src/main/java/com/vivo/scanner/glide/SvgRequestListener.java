package com.vivo.scanner.glide;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.a.i;

public class SvgRequestListener implements com.bumptech.glide.request.f<PictureDrawable> {
    @Override
    public boolean a(GlideException e, Object model, i<PictureDrawable> target, boolean isFirstResource) {
        // Assumes the target is a request.a.d whose b() is an ImageView. Any other target throws
        // ClassCastException. On failure the layer type is reset to none.
        ImageView view = (ImageView) ((com.bumptech.glide.request.a.d) target).b();
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        return false;
    }

    @Override
    public boolean a(PictureDrawable resource, Object model, i<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        ImageView view = (ImageView) ((com.bumptech.glide.request.a.d) target).b();
        // PictureDrawable is drawn through a software layer, since drawing Pictures on
        // hardware-accelerated canvases is not supported on older Android versions.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return false;
    }
}
