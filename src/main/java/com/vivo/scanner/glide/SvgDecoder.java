package com.vivo.scanner.glide;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.s;
import com.bumptech.glide.load.resource.a_2;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SvgDecoder implements com.bumptech.glide.load.f<InputStream, SVG> {

    @Override
    public boolean a(@NonNull InputStream source, @NonNull com.bumptech.glide.load.e options) {
        return true;
    }

    @Override
    public s<SVG> a(@NonNull InputStream source, int width, int height, @NonNull com.bumptech.glide.load.e options) throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);
            return new a_2<>(svg);
        } catch (SVGParseException ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }
}
