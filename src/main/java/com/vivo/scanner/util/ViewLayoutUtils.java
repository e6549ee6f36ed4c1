package com.vivo.scanner.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places views by their layout params; the margins are those of the view's MarginLayoutParams.
 */
public final class ViewLayoutUtils {

    private ViewLayoutUtils() {
    }

    public static void setTopMargin(View view, int topMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = topMargin;
        view.setLayoutParams(params);
    }

    public static void setBottomMargin(View view, int bottomMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = bottomMargin;
        view.setLayoutParams(params);
    }

    /** Puts the view at the rect's top-left corner, with the rect's size, inside its parent. */
    public static void setBounds(View view, Rect rect) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        params.width = rect.width();
        params.height = rect.height();
        view.setLayoutParams(params);
    }

    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
