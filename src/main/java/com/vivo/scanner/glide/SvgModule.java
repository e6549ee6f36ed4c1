package com.vivo.scanner.glide;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

public class SvgModule extends com.bumptech.glide.b.a {
    @Override
    public void a(@NonNull Context context, @NonNull com.bumptech.glide.e glide, @NonNull Registry registry) {
        // Registers the SVG to PictureDrawable transcoder and the InputStream to SVG decoder on
        // the same registry, so both steps are available together.
        registry.a(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder()).a(InputStream.class, SVG.class, new SvgDecoder());
    }

    @Override
    public boolean c() {
        return false;
    }
}
