/*
 * Base for the draw algorithms. The two drawText overloads are empty hooks meant to be overridden,
 * and drawTextOutLine strokes an item's four corners as a closed outline, red when selected and
 * yellow otherwise. mBorderRect and mFrameContainers hold the drawing bounds and the neighbouring
 * frames that subclasses read. needLog is volatile, so a value set on one thread is seen by
 * drawing on another.
 */
package com.evrovan.photo_online.algorithm;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;

import com.evrovan.photo_online.bean.ARFrameContainer;
import com.evrovan.photo_online.bean.ARPictureGroup;
import com.evrovan.photo_online.bean.ARPictureItem;

import java.util.List;

public class AbsDrawAlgorithm {
    /**
     * A single stroke Paint is created lazily and shared by all instances; each call to
     * drawTextOutLine resets its color.
     */
    private static Paint textOutLinePaint;
    protected Rect mBorderRect;
    protected List<? extends ARFrameContainer> mFrameContainers;
    protected volatile boolean needLog;
    public void setNeedLog(boolean needLog) {
        this.needLog = needLog;
    }
    public void drawText(TextPaint textPaint,Paint textBgPaint, Canvas canvas, ARPictureGroup group){}
    public void drawText(TextPaint textPaint,Paint textBgPaint, Canvas canvas, ARPictureItem part){}
    public void drawTextOutLine(Canvas canvas, ARPictureItem part,boolean select){
        Paint paint = getOutLinePaint();

        if(select){
            paint.setColor(Color.RED);
        }else {
            paint.setColor(Color.YELLOW);
        }
        // Corners go left-top, right-top, right-bottom, left-bottom, so the outline follows the
        // item even when it is rotated or skewed.
        Path path = new Path();
        path.moveTo(part.leftTopPoint.x,part.leftTopPoint.y);
        path.lineTo(part.rightTopPoint.x,part.rightTopPoint.y);
        path.lineTo(part.rightBottomPoint.x,part.rightBottomPoint.y);
        path.lineTo(part.leftBottomPoint.x,part.leftBottomPoint.y);
        path.close();
        canvas.drawPath(path,paint);
    }
    private static Paint getOutLinePaint(){
        if(textOutLinePaint==null){
            textOutLinePaint = new Paint();
            textOutLinePaint.setStyle(Paint.Style.STROKE);
            textOutLinePaint.setColor(Color.YELLOW);
        }
        return textOutLinePaint;
    }

}
