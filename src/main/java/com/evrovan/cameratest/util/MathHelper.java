/*
 * Computes the angle in degrees of the line from a start point to an end point, using atan2 of the
 * y and x differences.
 */
package com.evrovan.cameratest.util;

import android.graphics.Point;

public class MathHelper {
    public static double pointsToAngle(Point startPoint, Point endPoint) {
        // 计算弧度
        double rad = Math.atan2(endPoint.y * 1.0 - startPoint.y,  endPoint.x * 1.0 - startPoint.x);

        // 弧度转换为角度
        double degree = rad * (180 / Math.PI);
        return degree;
    }

    public static double getAngleOfLineBetweenTwoPoints(Point src, Point point){
        double dx = point.x - src.x;
        double dy = point.y - src.y;
        // The result is negative when point.y >= src.y and positive otherwise. For example, from
        // (0,0), the point (1,1) gives -45 and the point (1,-1) gives 45.
        if(point.y >= src.y)
            return -Math.abs(Math.toDegrees(Math.atan2(dy, dx)));
        else
            return Math.abs(Math.toDegrees(Math.atan2(dy, dx)));
    }
}
