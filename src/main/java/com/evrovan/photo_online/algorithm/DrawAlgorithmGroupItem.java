/*
 * Draws a whole group. Text drawing is handed to a DrawAlgorithmStaticLayout this object owns.
 * Outlining strokes each of the group's items in the selected color through the inherited
 * drawTextOutLine.
 */
package com.evrovan.photo_online.algorithm;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.evrovan.photo_online.bean.ARPictureGroup;
import com.evrovan.photo_online.bean.ARPictureItem;

import java.util.List;

public class DrawAlgorithmGroupItem extends AbsDrawAlgorithm {
    private final DrawAlgorithmStaticLayout mStaticLayout;
    public DrawAlgorithmGroupItem() {
        mStaticLayout = new DrawAlgorithmStaticLayout();
    }

    @Override
    public void drawText(TextPaint textPaint, Paint textBgPaint, Canvas canvas, ARPictureGroup part) {
        mStaticLayout.drawText(textPaint, textBgPaint, canvas, part);
    }

    /**
     * A null or empty item list draws nothing.
     */
    public void drawTextOutLine(Canvas canvas, ARPictureGroup group) {
        List<ARPictureItem> items = group.getItems();
        if (items != null && items.size() > 0) {
            for (ARPictureItem item : items) {
                drawTextOutLine(canvas, item, true);
            }
        }
    }

}
