/*
 * Helpers that size text to a width and center it vertically when drawn with a Paint.
 */
package com.evrovan.photo_online.utils;

import android.graphics.Paint;

public class FrontUtils {

    /**
     * 通过自动适应算法来获取最合适的文字大小
     * <b/>
     * 测量后比例为10时字符串的宽度来得到最佳适应大小
     * <p>
     * 最后对算好的值进行大小的限制
     */
    public static void setFitTextSize(Paint paint, String text, int minSize, int maxSize, int areaWidth) {
        paint.setTextSize(10f);//设置测量单位
        float textSizeDimBy10 = paint.measureText(text);
        // Text width scales linearly with size: 50 px at size 10 in a 200 px area gives 40. Empty
        // text measures 0, so the float division gives infinity, and the clamp turns that into
        // maxSize.
        float fitSize = areaWidth / textSizeDimBy10 * 10f;
        fitSize = Math.min(fitSize, maxSize);
        fitSize = Math.max(fitSize, minSize);
        paint.setTextSize(fitSize);
    }

    /**
     * for vertical center alignment
     */
    public static int getBaselineInCenterLayout(Paint paint, int targetRectTop, int targetRectBottom) {
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // With a rect from 0 to 100, font top -30 and bottom 8, this returns 61.
        return (targetRectBottom + targetRectTop - fontMetrics.bottom - fontMetrics.top) / 2;
    }
}
