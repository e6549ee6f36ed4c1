/*
 * Contract for reading and replacing a point-based region, with two behaviour flags and a
 * completion callback.
 */
package com.vivo.scanner.widget;

import android.graphics.Point;

public interface RegionSelector {
    Point[] getRegion();

    void setRegion(Point[] points);

    void setChangeWithRect(boolean bool);

    void setIntercept(boolean bool);

    interface Listener {
        void onDone();
    }
}
