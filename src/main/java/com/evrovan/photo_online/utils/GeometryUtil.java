/*
 * Returns the direction from the first point to the second in degrees, from -180 to 180. For
 * example, (0,0) to (0,10) gives 90.
 */
package com.evrovan.photo_online.utils;

import android.graphics.Point;

public class GeometryUtil {
    /**
     * 获取两点线之间的角度
     */
    public static double getLineAngle(Point firstPoint,Point secondPoint){
        double startX = firstPoint.x;
        double startY = firstPoint.y;
        double stopX = secondPoint.x;
        double stopY = secondPoint.y;
        double X = stopX - startX;
        double Y = stopY - startY;
        double Z = Math.atan2(Y,X);//弧度
        return Math.toDegrees(Z);
    }
}
