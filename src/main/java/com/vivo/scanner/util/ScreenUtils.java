package com.vivo.scanner.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Size;
import android.view.WindowManager;

/**
 * Screen measures in pixels: dp conversion, the whole display's size and the status bar height.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Rounds to the nearest pixel, e.g. 6dp at density 3 gives 18. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The display's full size, system bars included. */
    public static Size getRealScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(point);
        return new Size(point.x, point.y);
    }

    public static int getStatusBarHeight() {
        return getSystemDimen(Resources.getSystem(), "status_bar_height");
    }

    /** A framework dimen in pixels, or 0 when the framework has none of that name. */
    static int getSystemDimen(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
