package com.evrovan.cameratest.util;

import android.graphics.Point;

public class GeometryUtil {

    /**
     * 返回从src到point的直线相对于横轴的角度（度）
     * @param src 起点
     * @param point 终点
     * @return 角度
     */
    public static double getLineAngle(Point src, Point point){
        double dx = point.x - src.x;
        double dy = point.y - src.y;
        // Range is -180 to 180. The angle is positive when point.y is greater than src.y.
        return Math.toDegrees(Math.atan2(dy, dx));
    }
}
