package com.vivo.scanner.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Size;
import android.view.View;

/**
 * Display facts the screens lay out by: the cutout kind, bar heights and screen proportions.
 */
public final class DisplayUtil {

    /** The screen height (px) the layout dimens are drawn for; frames scale by real height / this. */
    public static final int compatHeight = 2340;

    private DisplayUtil() {
    }

    /** True when the display has a cutout (a notch or a camera hole) at its top. */
    public static boolean hasNotch() {
        return !cutoutSpec().isEmpty();
    }

    /** A cutout drawn with an arc command in its path is a round camera hole, not a notch. */
    public static boolean isHoleScreen() {
        return cutoutSpec().matches("(?s).*(^|[\\s\\d,])[aA]\\s*[\\d.-].*");
    }

    private static String cutoutSpec() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id == 0 ? "" : res.getString(id).trim();
    }

    public static Size getRealScreenSize(Context context) {
        return ScreenUtils.getRealScreenSize(context);
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getSystemDimen(context.getResources(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return ScreenUtils.getSystemDimen(context.getResources(), "navigation_bar_height");
    }

    /** The height apps draw in: the status bar included, the navigation bar not. */
    public static int getContentHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Width over height of the whole display, e.g. 1080x2340 gives 0.4615. */
    public static float getScreenRatio(Context context) {
        Size size = getRealScreenSize(context);
        return (float) size.getWidth() / size.getHeight();
    }

    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dp2px(context, dp);
    }

    /** Mode 0 keeps the system's dark theme from recolouring the view (images keep their colours). */
    public static void setViewNightMode(View view, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(mode != 0);
        }
    }
}
