/*
 * Contract for recognizers: initialize, register a ResultCallback, submit bitmaps, then cancel
 * pending work or stop.
 */
package com.vivo.scanner.crop.engine;

import android.content.Context;
import android.graphics.Bitmap;

public interface Recognizer {
    void init(Context context);

    void process(Bitmap bitmap);

    void processWithArgs(Bitmap bitmap, Object... args);

    void setListener(ResultCallback callback);

    void stop();

    void cancel();
}
