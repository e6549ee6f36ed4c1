/*
 * Detects a region in a bitmap with the native note engine. It also echoes back a supplied bitmap
 * while storing the region passed with it.
 */
package com.vivo.scanner.crop.contact;

import android.graphics.Bitmap;

import com.arcsoft.noteengine.DetectRegion;
import com.vivo.scanner.crop.engine.AbstractRecognizer;
import com.vivo.scanner.crop.geometry.NoteEngineUtils;

public class DetectRegionRecognizer extends AbstractRecognizer {

    private DetectRegion region;
    @Override
    public void process(Bitmap bitmap) {
        region = new DetectRegion();
        int ret = NoteEngineUtils.detectRegion(bitmap, region);
        if (ret == 0) {
            notifyResult(200, 10000, region);
        } else {
            // On failure the engine's nonzero return code becomes the result code, and the region
            // is still attached.
            notifyResult(ret, 10000, region);
        }
    }

    @Override
    public void processWithArgs(Bitmap bitmap, Object... args) {
        // The straightened bitmap is local work: no network is needed.
        storeRegion(args);
        if (bitmap != null) {
            notifyResult(200, 10001, bitmap);
        } else {
            notifyResult(100, 10001);
        }
    }

    private void storeRegion(Object... args) {
        // With no arguments, the region from the last process call is kept.
        if (args.length >= 1) {
            region = (DetectRegion) args[0];
        }
    }
}
