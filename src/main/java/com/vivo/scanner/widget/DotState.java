/*
 * Mutable holder for one animated dot, with centre, radius, paint and alpha set through the
 * constructor and the other fields left at their defaults; the evaluator in this package builds
 * new instances by interpolating radius and dotAlpha.
 */
package com.vivo.scanner.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Paint;

public class DotState {
    int dotAlpha = 6;
    boolean running = false;
    ArgbEvaluator evaluator = null;
    boolean animating = false;
    int alpha = 204;
    int centerX;
    int centerY;
    int radius;
    Paint paint;
    static int minWidth;
    static int maxWidth;
    int spacing = 15;
    int maxSpacing = 30;
    private Context context = null;

    public DotState(int centerX, int centerY, int radius, Paint paint, int dotAlpha) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.paint = paint;
        this.dotAlpha = dotAlpha;
    }
}
