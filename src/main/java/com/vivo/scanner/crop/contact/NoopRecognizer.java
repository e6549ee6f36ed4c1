/*
 * Recognizer that ignores every request and never reports a result, so its callback is never
 * invoked.
 */
package com.vivo.scanner.crop.contact;

import android.graphics.Bitmap;

import com.vivo.scanner.crop.engine.AbstractRecognizer;

public class NoopRecognizer extends AbstractRecognizer {
    @Override
    public void process(Bitmap bitmap) {
        // do nothing
    }

    @Override
    public void processWithArgs(Bitmap bitmap, Object... args) {
        // do nothing
    }

}
