/*
 * Abstracts how a Canvas is obtained for drawing onto a given bitmap.
 */
package com.evrovan.photo_online;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface CanvasFactory {
    Canvas getCanvas(Bitmap bitmap);
}
