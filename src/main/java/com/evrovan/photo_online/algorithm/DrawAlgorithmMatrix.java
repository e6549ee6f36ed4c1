/*
 * Draws translated text warped onto an item's four-corner shape. It measures the text and builds a
 * polygon-to-polygon matrix from the text's box to the item's corners. It then draws under that
 * matrix, so the text follows the item's rotation and skew.
 */
package com.evrovan.photo_online.algorithm;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.photo_online.bean.ARPictureItem;

public class DrawAlgorithmMatrix implements IDrawAlgorithm {
    @Override
    public void setPaintSize(Paint paint, ARPictureItem part) {
        // The size is 80% of the bitmap height, truncated to an int.
        paint.setTextSize((int) (part.getBitmapHeight()*0.8));
    }

    @Override
    public void drawText(Paint textBgPaint, Canvas canvas, ARPictureItem part) {
        final Matrix matrix = part.getMatrix();
        // The item's own matrix only acts as a gate here; the matrix used for drawing is built
        // fresh below.
        if (TextUtils.isEmpty(part.getTranslateText()) || matrix == null) {
            return;
        }
        Rect mTextBound = new Rect();
        textBgPaint.getTextBounds(part.getTranslateText(), 0, part.getTranslateText().length(), mTextBound);
        // Descent is the distance below the baseline, so the measured box spans from
        // -height+descent to descent around baseline 0.
        final float fontDelta = textBgPaint.descent();
        final int height = mTextBound.height();
        final int width = mTextBound.width();

        // map the text bounds onto the item's quadrilateral
        float[] src = new float[]{0, 0 - height + fontDelta, width, 0 - height + fontDelta, width, fontDelta, 0, fontDelta};

        // src lists the text box corners as top-left, top-right, bottom-right, bottom-left, and
        // dst lists the item's corners in the same order. With OFFSET at 0 the corners are not
        // shifted.
        float OFFSET = 0;
        float[] dst = new float[]{part.leftTopPoint.x, part.leftTopPoint.y + OFFSET, part.rightTopPoint.x, part.rightTopPoint.y + OFFSET, part.rightBottomPoint.x, part.rightBottomPoint.y - OFFSET, part.leftBottomPoint.x, part.leftBottomPoint.y - OFFSET};

        Matrix mat = new Matrix();
        // Four point pairs define a full perspective mapping; for example, a 200 by 30 text box
        // mapped onto a 100 by 15 quad is scaled by half.
        mat.setPolyToPoly(src, 0, dst, 0, 4);
        textBgPaint.setColor(part.getTextColor());
        int sc0 = canvas.save();
        canvas.concat(mat);
        // The text is drawn at the origin because the matrix already moves baseline 0 onto the
        // item's shape.
        canvas.drawText(part.getTranslateText(), 0, 0, textBgPaint);
        canvas.restoreToCount(sc0);
    }

    /**
     * Returns the paint's descent, or 0 when adding it at the top and subtracting it at the bottom
     * would cross on either side.
     */
    private float getFontDelta(Paint textBgPaint, ARPictureItem part) {
        float result = 0;
        Paint.FontMetrics metrics = textBgPaint.getFontMetrics();
        result = metrics.descent;
        if  (part.leftTopPoint.y + result > part.leftBottomPoint.y - result
                || part.rightTopPoint.y + result > part.rightBottomPoint.y - result) {
            result = 0;
            Log.d("DrawAlgorithmMatrix", "draw text dy reset");
        }

        return result;
    }

}
