package com.vivo.scanner.util;

import android.content.Context;
import android.util.Size;

/**
 * The display's real size in pixels, read once at process start (ScanApplication.onCreate).
 */
public final class ScreenSize {

    private static int width;
    private static int height;

    private ScreenSize() {
    }

    public static void init(Context context) {
        Size size = ScreenUtils.getRealScreenSize(context);
        width = size.getWidth();
        height = size.getHeight();
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }
}
