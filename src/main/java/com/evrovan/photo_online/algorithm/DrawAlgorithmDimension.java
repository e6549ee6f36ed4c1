/*
 * Draws an item's translated text as a single line in the item's transformed space. drawText sets
 * color and size on the paint and then picks a routine by translate type. Each routine
 * concatenates the item's matrix onto the canvas and draws at the item's left x, on a baseline
 * centred between its top and bottom y. It then restores the canvas.
 */
package com.evrovan.photo_online.algorithm;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.evrovan.photo_online.bean.ARPictureItem;
import com.evrovan.photo_online.utils.FrontUtils;

public class DrawAlgorithmDimension implements IDrawAlgorithm {
    @Override
    public void setPaintSize(Paint paint, ARPictureItem part) {
        // Chinese-to-English text is fitted to the bitmap width through FrontUtils, with sizes
        // bounded by 0 and Integer.MAX_VALUE. Otherwise the size is 80% of the bitmap height,
        // truncated, so a height of 55 gives 44.
        if(part.isChineseToEnglish()){
            FrontUtils.setFitTextSize(paint,part.getTranslateText(),0,Integer.MAX_VALUE,part.getBitmapWidth());
        }else {
            paint.setTextSize((int) (part.getBitmapHeight() * 0.8));
        }
    }

    @Override
    public void drawText(Paint textBgPaint, Canvas canvas, ARPictureItem part) {
        if (part == null) {
            return;
        }
        // Both routines need the text and the matrix, so nothing is drawn without them.
        if (TextUtils.isEmpty(part.getTranslateText()) || part.getMatrix() == null) {
            return;
        }
        // textBgPaint serves as the text paint, and its color and size are overwritten on every
        // call.
        textBgPaint.setColor(part.getTextColor());
        setPaintSize(textBgPaint, part);
        // 1: English, 2: Chinese
        switch (part.getTranslateType()) {
            case 1:
                drawEnglish(textBgPaint, canvas, part);
                break;
            case 2:
                drawChinese(textBgPaint, canvas, part);
                break;
            // Any type other than 2 is drawn the English way.
            default:
                drawEnglish(textBgPaint, canvas, part);
                break;
        }
    }

    protected static void drawChinese(Paint textBgPaint, Canvas canvas, ARPictureItem part) {
        final Matrix matrix = part.getMatrix();
        // save and restoreToCount scope the matrix to this one draw; without them, later drawing
        // on the same canvas would stay transformed.
        int sc0 = canvas.save();
        canvas.concat(matrix);
        int baseline0 = FrontUtils.getBaselineInCenterLayout(textBgPaint, part.leftTopPoint.y, part.leftBottomPoint.y);
        canvas.drawText(part.getTranslateText(), part.leftTopPoint.x, baseline0, textBgPaint);
        canvas.restoreToCount(sc0);
    }

    /**
     * Same steps as drawChinese, but as an instance method that subclasses can override.
     */
    protected void drawEnglish(Paint textBgPaint, Canvas canvas, ARPictureItem part) {
        final Matrix matrix = part.getMatrix();
        int sc0 = canvas.save();
        canvas.concat(matrix);
        int baseline0 = FrontUtils.getBaselineInCenterLayout(textBgPaint, part.leftTopPoint.y, part.leftBottomPoint.y);
        canvas.drawText(part.getTranslateText(), part.leftTopPoint.x, baseline0, textBgPaint);
        canvas.restoreToCount(sc0);
    }
}
