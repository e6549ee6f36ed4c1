/*
 * Computes the angle of the line from one point to another, in degrees.
 */
package com.evrovan.photo_online.utils;

import android.graphics.Point;

public class MathHelper {
    /**
     *point1 圆心点
     * @return 角度
     */
    public static double pointsToAngle(Point p1, Point p2) {
        final double dx = p2.x * 1.0 - p1.x ;
        final double dy = p2.y * 1.0 - p1.y;
        // Equivalent to atan2 converted to degrees, from -180 to 180.
        return Math.atan2(dy, dx) * (180 / Math.PI);
    }
    public static double getAngleOfLineBetweenTwoPoints(Point p1, Point p2) {
        final double dx = p2.x - p1.x;
        final double dy = p2.y - p1.y;
        double degree = 0;
        // Only the vertical direction sets the sign: (0,0) to (10,-10) gives 45, and (0,0) to
        // (10,10) gives -45.
        if (p2.y >= p1.y){
           degree = -Math.abs(Math.toDegrees(Math.atan2(dy, dx)));
        }
        else{
            degree = Math.abs(Math.toDegrees(Math.atan2(dy, dx)));
        }
        return degree;
    }
}
