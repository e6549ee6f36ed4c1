package com.vivo.scanner.widget;

import android.animation.TypeEvaluator;
import android.graphics.Paint;

public class PointEvaluator implements TypeEvaluator {

    // TypeEvaluator使用作用是属性动画中的Object类型，如果是基本类型，内部已经进行了适配
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        DotState startPoint = (DotState) startValue;
        DotState endPoint = (DotState) endValue;
        // Only centerX and orientation are interpolated linearly. For example, fraction 0.5 from x
        // 10 to 30 gives 20. Index, radius and paint come from the start value.
        int x = (int) (startPoint.centerX
                + fraction * (endPoint.centerX - startPoint.centerX));
        int or = (int) (startPoint.orientation
                +  fraction * (endPoint.orientation - startPoint.orientation));
        return new DotState(startPoint.index, startPoint.radius, x, startPoint.paint, or);
    }
}
