/*
 * Checks that filter 80 from PtuFilterFactory, given the four tuning parameters below and run once
 * through RenderProcess, spreads a low-contrast two-tone picture apart. The left half must come
 * out nearly black and the right half nearly white.
 */
package com.tencent.filter.ttpic;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.algo.PtuFilterFactory;
import com.tencent.filter.BaseFilter;
import com.tencent.filter.Frame;
import com.tencent.view.Photo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HDRHSVVivoMtkFilterTest {

    /** The auto-enhance filter (80) as the document style "auto" runs it: a dull picture gains contrast. */
    @Test
    public void autoEnhanceChainStretchesContrast() {
        // The left half keeps (100, 105, 110) and the right half becomes (135, 130, 125), so the
        // red channels start only 35 apart.
        Bitmap dull = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        dull.eraseColor(Color.rgb(100, 105, 110));
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                dull.setPixel(x, y, Color.rgb(135, 130, 125));
            }
        }
        Photo src = Photo.createWithoutRecycle(dull);
        Photo dest = Photo.create(40, 40);
        BaseFilter filter = PtuFilterFactory.createFilter(80);
        filter.setAdjustParam(1.0f);
        Map<String, Object> params = new HashMap<>();
        params.put("stretechMag", 5f);
        params.put("sharpnessMag", 0.1f);
        params.put("saturationMag", 1.1f);
        params.put("percent", 0.005f);
        filter.setParameterDic(params);
        filter.ApplyGLSLFilter(false, 40, 40);
        // ApplyGLSLFilter and RenderProcess are both given the 40 x 40 size of the source and
        // destination textures.
        filter.RenderProcess(src.texture(), 40, 40, dest.texture(), 0.0, new Frame());

        Bitmap out = dest.save();
        // (5, 20) lies in the left half and (35, 20) in the right half. The red gap must grow from
        // 35 to more than 195: below 30 on the left against above 225 on the right.
        int dark = out.getPixel(5, 20);
        int bright = out.getPixel(35, 20);
        assertTrue(Color.red(dark) < 30 && Color.red(bright) > 225);
    }
}
