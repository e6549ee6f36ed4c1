/*
 * Both methods give the angle, in degrees, of the line between two points using Math.atan2.
 */
package com.evrovan.transonline.online.utils;

import android.graphics.Point;

public class MathHelper {

    public static double pointsToAngle(Point a, Point b) {
        return Math.atan2(b.y * 1.0 - a.y, b.x * 1.0 - a.x) * (180 / Math.PI);
    }

    public static double getAngleOfLineBetweenTwoPoints(Point p1, Point p2) {
        double xDiff = p2.x - p1.x;
        double yDiff = p2.y - p1.y;
        // With screen y growing downward, a point above p1 gives a positive angle: from (0,0) to
        // (0,-10) gives 90.
        if(p2.y >= p1.y){
            return - Math.abs(Math.toDegrees(Math.atan2(yDiff, xDiff)));
        }
        return Math.abs(Math.toDegrees(Math.atan2(yDiff, xDiff)));
    }
}
