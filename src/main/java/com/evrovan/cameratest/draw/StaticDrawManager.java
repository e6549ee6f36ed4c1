/*
 * Draws translated text as a wrapped Layout rather than one stretched line. LayoutGenerator
 * supplies the layout, and it is placed by replacing the canvas matrix with one taken from the
 * result. initConfig and getStaticLayoutHeight search text sizes in steps of 2 for the largest
 * size that fits a height.
 */
package com.evrovan.cameratest.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evrovan.cameratest.OverlayView;
import com.evrovan.cameratest.bean.OcrResultInforGroup;
import com.evrovan.cameratest.bean.OcrResultInfos;

public class StaticDrawManager extends DrawManager {

    private static final String TAG = "StaticDrawManager";
    /**
     * Line spacing settings, used only by getStaticLayoutHeight.
     */
    protected float mSpacingMulti = 1.0f;
    protected float mSpacingAdd = 0.0f;
    private LayoutGenerator mLayoutGenerator = new LayoutGenerator();

    public StaticDrawManager(Context context, OverlayView overlayView) {
        super(context, overlayView);
    }

    @Override
    protected void drawText(float scale, OcrResultInfos infos, TextPaint paint, Canvas canvas) {
        String text = infos.getTranslateText();

        updateTextPaint(infos, paint);

        paint.setAntiAlias(true);

        // save and restore bracket setMatrix, which replaces the whole canvas matrix instead of
        // combining with it.
        canvas.save();
        Layout layout = null;

        if (infos instanceof OcrResultInforGroup) {
            OcrResultInforGroup temp = (OcrResultInforGroup) infos;

            // A group sizes its layout from its widest line and its total height, both multiplied
            // by scale.
            int width = (int) (temp.getMaxWidth() * scale);

            float height = (temp.getTotalHeight()) * scale;

            canvas.setMatrix(temp.geMatrix());

            layout = resetTextPaintSize(paint, text, width, height);
        } else {
            // A single result uses its unscaled bitmap size; scale comes in only through
            // getTextMatrix.
            int bitmapWidth = infos.getBitmapWidth();

            int bitmapHeight = infos.getBitmapHeight();

            layout = resetTextPaintSize(paint, text, bitmapWidth, bitmapHeight);

            canvas.setMatrix(infos.getTextMatrix(scale));

        }

        layout.draw(canvas);
        canvas.restore();
    }

    private Layout resetTextPaintSize(TextPaint mTextPaint, String text, int width, float height) {
        return mLayoutGenerator.generateLayout(mTextPaint, text, width, height);
    }

    /**
     * 调整文字大小
     *
     * @param rectWidth
     * @param rectHeight
     * @param textSize
     * @return
     */
    int initConfig(CharSequence text, TextPaint textPaint, int rectWidth, int rectHeight, float textSize) {
        // Returns -1 for empty text, a non-positive rectangle or a zero size. Example with
        // rectHeight 100: start 30 gives 120, 28 gives 102 and 26 gives 95. The second loop then
        // tries 28, gets 102 and stops, so the height at 26 (95) is returned and the paint is left
        // at size 26.
        if (text == null || text.length() == 0 || rectHeight <= 0 || rectWidth <= 0 || textSize == 0) {
            return -1;
        }

        //计算最大可以放下的字size
        int height = getStaticLayoutHeight(text, textPaint, rectWidth, textSize);

        while (height > rectHeight) {
            textSize -= 2;
            height = getStaticLayoutHeight(text, textPaint, rectWidth, textSize);
        }

        //记录上一次的文字大小
        float smallSize = textSize;

        //如果高度达不到，就以2为步长增大文字大小
        while (height < rectHeight) {
            smallSize = textSize;
            textSize += 2;
            height = getStaticLayoutHeight(text, textPaint, rectWidth, textSize);
        }

        height = getStaticLayoutHeight(text, textPaint, rectWidth, smallSize);

        return height;
    }

    int getStaticLayoutHeight(CharSequence text, TextPaint textPaint, int rectWidth, float textSize) {
        textPaint.setTextSize(textSize);
        // Unlike LayoutGenerator, this measures with font padding included.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, rectWidth, Layout.Alignment.ALIGN_NORMAL, mSpacingMulti, mSpacingAdd, true);
        return staticLayout.getHeight();
    }
}
