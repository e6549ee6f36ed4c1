package com.vivo.scanner.glide;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.engine.s;
import com.bumptech.glide.load.resource.a_2;
import com.caverock.androidsvg.SVG;

public class SvgDrawableTranscoder implements com.bumptech.glide.load.resource.e.e<SVG, PictureDrawable> {

    @Nullable
    @Override
    public s<PictureDrawable> a(@NonNull s<SVG> toTranscode, @NonNull com.bumptech.glide.load.e options) {
        // Renders the whole SVG into a Picture once, and the drawable replays it. The options
        // argument is not used.
        SVG svg = toTranscode.d();
        Picture picture = svg.renderToPicture();
        PictureDrawable drawable = new PictureDrawable(picture);
        return new a_2<>(drawable);
    }
}
