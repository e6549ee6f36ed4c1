/*
 * Exposes a result's bounding rectangle and top-left point for drawing code.
 */
package com.evrovan.cameratest.bean;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 给绘图用的结果，需要有这个提供方法.
 */

public interface ARFrameContainer{
    Rect getFrame();

    Point getLeftTopPoint();
}
