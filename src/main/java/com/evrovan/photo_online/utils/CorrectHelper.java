/*
 * Measures a quadrilateral after turning it upright. The four corners are rotated about point0 by
 * the angle MathHelper reports for the line from point0 to point1. The width and height of the
 * rotated points' axis-aligned bounding box are returned as {width, height}, each truncated to
 * int.
 */
package com.evrovan.photo_online.utils;

import android.graphics.Matrix;
import android.graphics.Point;

public class CorrectHelper {
    public static int[] computePoints(Point point0, Point point1, Point point2, Point point3) {
        Matrix matrix = new Matrix();
        float[] dstPoint = new float[8];
        double degree = MathHelper.getAngleOfLineBetweenTwoPoints(new Point(point0.x, point0.y), new Point(point1.x, point1.y));
        matrix.reset();
        // Matrix.setRotate takes degrees, so the returned angle is applied as degrees around
        // point0.
        matrix.setRotate((float) degree, point0.x, point0.y);
        float[] srcPoint = new float[]{point0.x, point0.y, point1.x, point1.y, point2.x, point2.y, point3.x, point3.y};
        matrix.mapPoints(dstPoint, srcPoint);
        float minX = Math.min(Math.min(dstPoint[0], dstPoint[2]), Math.min(dstPoint[4], dstPoint[6]));
        float maxX = Math.max(Math.max(dstPoint[0], dstPoint[2]), Math.max(dstPoint[4], dstPoint[6]));
        int rotateWidth = (int) (maxX - minX);
        float minY = Math.min(Math.min(dstPoint[1], dstPoint[3]), Math.min(dstPoint[5], dstPoint[7]));
        float maxY = Math.max(Math.max(dstPoint[1], dstPoint[3]), Math.max(dstPoint[5], dstPoint[7]));
        int rotateHeight = (int) (maxY - minY);
        return new int[]{rotateWidth, rotateHeight};
    }
}
