/*
 * Runs a photo enhancement filter on a Bitmap and renders the result into a Photo texture the
 * caller supplies. The constructor's mode picks the work: 0 does nothing, 1 auto-tones the image
 * and applies filter 80 with fixed parameters, and any other value only converts the bitmap and
 * disposes the copy. applyFilter builds a source Photo, sets up the filter, renders into dest,
 * then releases the filter, frame, input and source photo.
 */
package com.vivo.scanner.util;

import android.graphics.Bitmap;

import com.tencent.algo.PtuFilterFactory;
import com.tencent.filter.BaseFilter;
import com.tencent.filter.FilterAlgorithm;
import com.tencent.filter.Frame;
import com.tencent.filter.QImage;
import com.tencent.view.Photo;

import java.util.HashMap;
import java.util.Map;

public class ImageFilter {
    private static final String TAG = "v";
    private int mode = -1;
    private QImage image = null;
    private float adjustParam = 1.0f;

    public ImageFilter(int mode) {
        this.mode = mode;
    }

    public void process(Photo dest, Bitmap picture) {
        if (mode == 0) {
            return;
        }
        image = QImage.Bitmap2QImage(picture);
        Logger.debug(TAG, "\tBitmap2QImage2\t");
        if (mode == 1) {
            FilterAlgorithm.nativeImageAutoTone(image);
            Map<String, Object> parameterDic = new HashMap<>();
            parameterDic.put("stretechMag", 5f);
            parameterDic.put("sharpnessMag", 0.1f);
            parameterDic.put("saturationMag", 1.1f);
            parameterDic.put("percent", 0.005f);
            applyFilter(image, 80, 0, parameterDic, dest);
            // applyFilter already disposed the image, so the field is cleared here to skip the
            // second Dispose below.
            image = null;
            parameterDic.clear();
        }
        if (image != null) {
            image.Dispose();
            image = null;
        }
    }

    public void applyFilter(QImage input, int filterMode, int index, Map<String, Object> pFilterParam,
                            Photo dest) {
        Photo photo = Photo.create(input.getWidth(), input.getHeight());
        photo.changeImage(input);
        BaseFilter filter = PtuFilterFactory.createFilter(filterMode);
        Map<String, Object> parameterDic = new HashMap<>();
        // effectIndex is set in its own map first; a non-null caller map is then passed in a
        // second setParameterDic call.
        parameterDic.put("effectIndex", index);
        filter.setParameterDic(parameterDic);
        // adjustParam stays at 1.0, since nothing in this class changes it.
        if (filter.isAdjustFilter()) {
            filter.setAdjustParam(this.adjustParam);
        }
        if (pFilterParam != null) {
            filter.setParameterDic(pFilterParam);
        }
        // Filter setup must come before RenderProcess, and ClearGLSL and the disposals only after
        // it, since rendering reads the photo texture.
        filter.ApplyGLSLFilter(false, input.getWidth(), input.getHeight());
        Frame frame = new Frame();
        filter.RenderProcess(photo.texture(), input.getWidth(), input.getHeight(), dest.texture(), 0.0, frame);
        filter.ClearGLSL();
        frame.clear();
        input.Dispose();
        photo.clear();
    }
}
