/*
 * Stand-in for the Alipay scan engine's frame engine (the class that
 * MaScanEngineServiceImpl.getEngineClazz() names): the camera scan service creates one and hands
 * it each preview frame (NV21, its size and the scan region in frame coordinates); it decodes the
 * region with ZXing and returns the codes found, or null, which the service passes on to
 * MaScanCallback.onResultMa.
 */
package com.alipay.mobile.mascanengine.impl;

import android.graphics.Rect;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.google.zxing.PlanarYUVLuminanceSource;

public class MaScanEngine {

    public MaScanEngine() {
    }

    /** The codes in the region of the frame (the whole frame when region is null), or null. */
    public MultiMaScanResult process(byte[] nv21, int width, int height, Rect region) {
        Rect area = new Rect(0, 0, width, height);
        if (region != null && !area.intersect(region)) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, area.left,
                area.top, area.width(), area.height(), false);
        MaScanResult[] found = MaScanEngineServiceImpl.decode(source);
        return found == null ? null : new MultiMaScanResult(found);
    }
}
