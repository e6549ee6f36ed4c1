/*
 * Builds an Android Path that samples a Bézier curve fixed to start at (0,0) and end at (1,1),
 * with the caller's points as interior controls. createBezierPath wraps the points, sampleCurve
 * evaluates the curve at small steps of t, and bezierX and bezierY compute each coordinate by
 * repeated linear interpolation between neighbouring control points.
 */
package com.vivo.scanner.util;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class BezierPath {
    /**
     * Order n at firstIndex blends the two order n-1 curves starting at firstIndex and
     * firstIndex+1, bottoming out at a straight lerp of two points; each evaluation makes 2^(n-1)
     * order-1 calls, so cost doubles with every extra control point.
     */
    private static float bezierX(int order, int firstIndex, float t, ArrayList<PointF> controlPoints) {
        float result = 0f;

        if (order == 1) {
            result = (1 - t) * controlPoints.get(firstIndex).x + t * controlPoints.get(firstIndex + 1).x;
        } else {
            result = (1 - t) * bezierX(order - 1, firstIndex, t, controlPoints) + t * bezierX(order - 1, firstIndex + 1, t, controlPoints);
        }

        return result;
    }

    private static float bezierY(int order, int firstIndex, float t, ArrayList<PointF> controlPoints) {
        float result = 0f;

        if (order == 1) {
            result = (1 - t) * controlPoints.get(firstIndex).y + t * controlPoints.get(firstIndex + 1).y;
        } else {
            result = (1 - t) * bezierY(order - 1, firstIndex, t, controlPoints) + t * bezierY(order - 1, firstIndex + 1, t, controlPoints);
        }

        return result;
    }

    private static ArrayList<PointF> sampleCurve(ArrayList<PointF> controlPoints) {
        ArrayList<PointF> result = new ArrayList<>();
        PointF point = null;

        int order = controlPoints.size() - 1;

        // t grows by 0.001f in float arithmetic, so the last sample may fall just short of 1; the
        // explicit lineTo(1, 1) after the loop closes that gap.
        for (float t = 0; t <= 1; t += 0.001f) {
            point = new PointF(bezierX(order, 0, t, controlPoints),
                    bezierY(order, 0, t, controlPoints));

            result.add(point);
        }

        return result;
    }

    /**
     * With one control point (0.5,0) the curve is quadratic; at t=0.5, x = 0.25·0 + 0.5·0.5 +
     * 0.25·1 = 0.5 and y = 0.25·0 + 0.5·0 + 0.25·1 = 0.25. Passing no control points gives the
     * straight diagonal.
     */
    public static Path createBezierPath(PointF... bezierControlPoints) {
        ArrayList<PointF> controlPoints = new ArrayList<>();

        Path path = new Path();


        controlPoints.add(new PointF(0, 0));
        for (PointF point : bezierControlPoints) {
            controlPoints.add(point);
        }
        controlPoints.add(new PointF(1, 1));

        ArrayList<PointF> curve = sampleCurve(controlPoints);

        path.reset();
        path.moveTo(0, 0);
        for (PointF point : curve) {
            path.lineTo(point.x, point.y);
        }
        path.lineTo(1, 1);

        return path;
    }
}
