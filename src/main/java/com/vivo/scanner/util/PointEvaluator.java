/*
 * Animator evaluator that moves a Point in a straight line between two Points.
 */
package com.vivo.scanner.util;

import android.animation.TypeEvaluator;
import android.graphics.Point;

public class PointEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Point point1 = (Point) startValue;
        Point point2 = (Point) endValue;

        // At fraction 0.5 from (0,0) to (10,5), x is 5 and y is 2.5, which the int cast truncates
        // to 2.
        float x = point1.x + fraction * (point2.x - point1.x);
        float y = point1.y + fraction * (point2.y - point1.y);

        Point result = new Point((int) x, (int) y);
        return result;
    }

}
