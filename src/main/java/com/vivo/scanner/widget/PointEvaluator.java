package com.vivo.scanner.widget;

import android.animation.TypeEvaluator;
import android.graphics.Paint;

public class PointEvaluator implements TypeEvaluator {

    // TypeEvaluator使用作用是属性动画中的Object类型，如果是基本类型，内部已经进行了适配
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        DotState startPoint = (DotState) startValue;
        DotState endPoint = (DotState) endValue;
        // Only radius and dotAlpha are interpolated linearly. For example, fraction 0.5 from a
        // radius of 10 to 30 gives 20. The centre and paint come from the start value.
        int radius = (int) (startPoint.radius
                + fraction * (endPoint.radius - startPoint.radius));
        int dotAlpha = (int) (startPoint.dotAlpha
                +  fraction * (endPoint.dotAlpha - startPoint.dotAlpha));
        return new DotState(startPoint.centerX, startPoint.centerY, radius, startPoint.paint, dotAlpha);
    }
}
