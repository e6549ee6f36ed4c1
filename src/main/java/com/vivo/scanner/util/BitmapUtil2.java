package com.vivo.scanner.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap and device checks for the capture screens.
 */
public final class BitmapUtil2 {

    private BitmapUtil2() {
    }

    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** A frame is worth processing only while its activity is still alive. */
    public static boolean isSupported(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** A tablet: the smallest screen side is 600dp or more. */
    public static boolean isPad() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
