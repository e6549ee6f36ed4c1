/*
 * Contract for a text renderer that sizes a paint for one line item and draws that item's text on
 * a canvas.
 */
package com.evrovan.photo_online.algorithm;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evrovan.photo_online.bean.ARPictureItem;

public interface IDrawAlgorithm {

    void setPaintSize(Paint textPaint, ARPictureItem arPictureItem);

    void drawText(Paint paint, Canvas canvas, ARPictureItem arPictureItem);

}
