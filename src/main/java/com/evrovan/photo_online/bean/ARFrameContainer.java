/*
 * Common view of a text region for the draw algorithm: frame rectangle, top-left anchor, transform
 * matrix and text height, shared by items and groups.
 */
package com.evrovan.photo_online.bean;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

public interface ARFrameContainer {
    void setFrame(Rect rect);

    Rect getFrame();

    Point getLeftTopPoint();

    Matrix getMatrix();

    void setTextHeight(int textSize);

    float getTextHeight();
}
