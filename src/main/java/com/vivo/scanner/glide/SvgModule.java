/*
 * Glide app module that wires the SVG pipeline: streams decode to SVG via SvgDecoder, then
 * transcode to PictureDrawable.
 */
package com.vivo.scanner.glide;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

public class SvgModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append places the SVG decoder after any InputStream decoders already registered.
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder()).append(InputStream.class, SVG.class, new SvgDecoder());
    }

    /**
     * Returning false stops Glide from also reading modules declared in the manifest.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
