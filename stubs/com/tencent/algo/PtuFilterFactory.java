/*
 * Stand-in for the Tencent photo SDK's PtuFilterFactory: filter 80 is the HDR/HSV auto-enhance
 * filter whose parameters (stretechMag, sharpnessMag, saturationMag, percent) its caller sets, the
 * project's HDRHSVVivoMtkFilter; other ids go to the project's TTPicFilterFactory.
 */
package com.tencent.algo;

import com.tencent.filter.BaseFilter;
import com.tencent.filter.ttpic.HDRHSVVivoMtkFilter;
import com.tencent.filter.ttpic.TTPicFilterFactory;

public class PtuFilterFactory {
    public static BaseFilter createFilter(int id) {
        if (id == 80) {
            return new HDRHSVVivoMtkFilter();
        }
        return TTPicFilterFactory.creatFilterById(id);
    }
}
