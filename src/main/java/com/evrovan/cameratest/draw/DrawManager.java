/*
 * Queues the drawing of OCR results onto an OverlayView. Each public draw method wraps its
 * arguments in a DrawCallback and registers it with addCallback, and the overlay later runs these
 * callbacks with its own Canvas. A background is a bitmap placed through the result's matrix, with
 * one bitmap per item for a group. Text is drawn by mapping the measured text box onto the
 * result's four scaled corner points, and optional borders trace those same corners. Every
 * callback reuses the same stroke paint and the shared textPaint, so a size or color set for one
 * result carries into the next unless it is overwritten. resizePoint works separately, editing
 * result corners in place to pull apart boxes that overlap vertically.
 */
package com.evrovan.cameratest.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;

import com.evrovan.cameratest.OverlayView;
import com.evrovan.cameratest.bean.AbsOcrResultInfor;
import com.evrovan.cameratest.bean.OcrResultInforGroup;
import com.evrovan.cameratest.bean.OcrResultInfos;
import com.evrovan.cameratest.util.BitmapUtils;
import com.evrovan.header.LogUtil;
import com.evrovan.ocr.OcrDetect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawManager {
    //
    //----------------------------------------------------------------------------------------------
    // Variable
    //----------------------------------------------------------------------------------------------
    private static final String TAG = "DrawManager";
    protected Context context;
    protected OverlayView overlayView;
    /**
     * Paint passed to every background drawBitmap call.
     */
    private final Paint paint;
    /**
     * Red 2px stroke for frame outlines; null until borders have been enabled at least once.
     */
    private Paint testBorderPaint;
    /**
     * Reused for every border quadrilateral; drawFramesBorder resets it before each frame.
     */
    private Path framePath = new Path();
    private TextPaint textPaint = new TextPaint();

    private boolean isDrawBorder = false;
    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------
    public DrawManager(Context context, OverlayView overlayView) {
        this.context = context;
        this.overlayView = overlayView;
        textPaint = new TextPaint();
        textPaint.setColor(Color.BLUE);
        textPaint.setStyle(Paint.Style.FILL);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0F);

        initBorderPaint();
    }

    protected void initBorderPaint() {

        // The flag is false at construction, so the constructor's call creates nothing and only
        // setDrawBorder(true) builds the border paint.
        if (!isDrawBorder) {
            return;
        }
        testBorderPaint = new Paint();
        testBorderPaint.setColor(Color.RED);
        testBorderPaint.setStyle(Paint.Style.STROKE);
        testBorderPaint.setStrokeWidth(2.0F);
    }

    /**
     * Frame coordinates are read as four x,y pairs in order, multiplied by scale, and joined into
     * a closed quadrilateral. It returns without registering anything when borders are off, so
     * frames passed while disabled never appear later.
     */
    public void drawFramesBorder(final float scale, final OcrDetect.TextLineNative[] frames) {
        if (!isDrawBorder) return;
        overlayView.addCallback(new OverlayView.DrawCallback() {
            @Override
            public void drawCallback(Canvas canvas) {
                if (frames.length > 0)
                    for (int i = 0; i < frames.length; i++) {
                        // reset clears the previous frame's outline so each quadrilateral is drawn
                        // on its own.
                        framePath.reset();
                        framePath.moveTo(frames[i].coordinates[0] * scale, frames[i].coordinates[1] * scale);
                        framePath.lineTo(frames[i].coordinates[2] * scale, frames[i].coordinates[3] * scale);
                        framePath.lineTo(frames[i].coordinates[4] * scale, frames[i].coordinates[5] * scale);
                        framePath.lineTo(frames[i].coordinates[6] * scale, frames[i].coordinates[7] * scale);
                        framePath.close();
                        canvas.drawPath(framePath, testBorderPaint);
                    }
            }
        });

    }

    /**
     * 提供的对外调用的背景绘制方法，用来绘制输入的OcrInfos的背景
     *
     * @param OcrInfos
     */
    public void drawOverlayBackGround(final OcrResultInfos OcrInfos) {

        // The callback captures the object reference and draws only when the overlay runs it, so
        // changes made to OcrInfos in between, such as by resizePoint, show in that draw.
        overlayView.addCallback(new OverlayView.DrawCallback() {
            @Override
            public void drawCallback(Canvas canvas) {
                drawBackGround(canvas, OcrInfos);
            }
        });
    }

    /**
     * 绘画文字
     *
     * @param OcrInfos
     */
    public void drawOverlayText(final float scale, final OcrResultInfos OcrInfos) {

        overlayView.addCallback(new OverlayView.DrawCallback() {
            @Override
            public void drawCallback(Canvas canvas) {
                // Passes the shared textPaint, so updateTextPaint inside drawText changes the same
                // paint that getTextPaint returns.
                drawText(scale, OcrInfos, textPaint, canvas);
            }
        });
    }

    /**
     * 清空所有绘画内容
     */
    public void clearDrawCallback() {
        clearDrawCallback(true);
    }

    /**
     * Delegates to overlayView.clear with the flag as given; the no-argument form passes true.
     */
    public void clearDrawCallback(boolean isClearCallback) {
        overlayView.clear(isClearCallback);
    }

    /**
     * 绘画背景：分组结果按每一项绘制，单个结果直接绘制其背景图
     *
     * @param canvas
     * @param infor
     */
    protected void drawBackGround(Canvas canvas, AbsOcrResultInfor infor) {
        // Groups are checked first and drawn item by item, each through its expanded matrix. Other
        // OcrResultInfos draw one bitmap through their background matrix, and any other type draws
        // nothing.
        if (infor instanceof OcrResultInforGroup) {
            drawExpandBackGround(canvas, (OcrResultInforGroup) infor);
        } else {
            if (infor instanceof OcrResultInfos) {//绘制单个结果的背景
                OcrResultInfos ocrResultInfos = (OcrResultInfos) infor;
                Bitmap bitmap = BitmapUtils.getBitmap(ocrResultInfos, infor.getBitmapWidth(), infor.getBitmapHeight());
                if (bitmap == null) {
                    return;
                }
                canvas.save();
                canvas.drawBitmap(bitmap, ocrResultInfos.getBackgroundMatrix(), paint);
                canvas.restore();
            }
        }
    }

    /**
     * 依次绘制分组中每一个OcrResultInfos的扩展背景，遇到取不到背景图的项即停止
     *
     * @param canvas
     * @param rect
     */
    protected void drawExpandBackGround(Canvas canvas, OcrResultInforGroup rect) {
        // Loops over a copy of the group's items, taken at the moment the callback runs.
        List<OcrResultInfos> tempCollection = new ArrayList<>(rect.getItems());
        for (OcrResultInfos ocrResultInfos : tempCollection) {
            Bitmap bitmap = BitmapUtils.getBitmap(ocrResultInfos, ocrResultInfos.getBitmapWidth(), ocrResultInfos.getBitmapHeight());
            if (bitmap == null) {
                // A missing bitmap ends the whole loop, so the items after it in the group are not
                // drawn either.
                return;
            }
            canvas.save();
            canvas.drawBitmap(bitmap, ocrResultInfos.getExpandBackgroundMatrix(), paint);
            canvas.restore();
        }
    }

    /**
     * 进行文字的绘制操作：将文字的包围矩形映射到识别结果的四个顶点上，再绘制文字
     *
     * @param scale
     * @param infos
     * @param paint
     * @param canvas
     */
    protected void drawText(float scale, OcrResultInfos infos, TextPaint paint, Canvas canvas) {
        // Null or empty translation text draws nothing and leaves textPaint unchanged.
        String text = infos.getTranslateText();

        if (TextUtils.isEmpty(text)) {
            return;
        }

        updateTextPaint(infos, paint);//更新textPaint的大小

        //目标四边形，按scale缩放后的识别结果顶点
        float[] Coordinates = {infos.coordinates[0] * scale
                , infos.coordinates[1] * scale
                , infos.coordinates[2] * scale
                , infos.coordinates[3] * scale
                , infos.coordinates[4] * scale
                , infos.coordinates[5] * scale
                , infos.coordinates[6] * scale
                , infos.coordinates[7] * scale};
        // Corners are taken as top-left, top-right, bottom-right, bottom-left, which matches the
        // source rectangle built below; each value has already been multiplied by scale.
        LogUtil.i(TAG, "drawText: " + Arrays.toString(Coordinates));

        // getTextBounds measures glyph extents relative to a baseline at 0,0, and only the width
        // and height are kept.
        Rect rect = new Rect();
        //测量文字的包围矩形，以基线为原点
        paint.getTextBounds(text, 0, text.length(), rect);
        float descent = paint.descent();
        int height = rect.height();
        int width = rect.width();
        // The source rectangle runs from descent - height at the top to descent at the bottom, in
        // the same corner order as Coordinates. Example: width 80, height 20 and descent 5 give
        // (0,-15), (80,-15), (80,5), (0,5).
        float[] minRect = {0.0f,
                descent - height,
                (float) width,
                descent - height,
                (float) width,
                descent,
                0.0f,
                descent};
        // setPolyToPoly with 4 points builds the transform that sends those corners onto the
        // scaled result corners, so text drawn at baseline 0,0 is stretched and skewed to fill the
        // detected quadrilateral.
        Matrix textMatrix = new Matrix();
        //用canvas.concat进行矩阵的变换，再调用canvas.drawText进行正常绘制
        textMatrix.setPolyToPoly(minRect, 0, Coordinates, 0, 4);
        // Restoring to this save count undoes the concat, so later callbacks draw with the
        // overlay's own matrix.
        int save = canvas.save();
        canvas.concat(textMatrix);
        canvas.drawText(text, 0, 0, paint);
        //还原掉现在的canvas的状态
        canvas.restoreToCount(save);

    }

    /**
     * 按识别结果调整当前TextPaint的大小和颜色
     *
     * @param OcrInfos
     * @param paint
     */
    protected void updateTextPaint(OcrResultInfos OcrInfos, TextPaint paint) {
        // The text size is the result's text height, not scaled. A color of -1 keeps whatever
        // color the shared paint last had, which is blue at first.
        paint.setTextSize(OcrInfos.getTextHeight());
        if (OcrInfos.getTextColor() != -1) {
            paint.setColor(OcrInfos.getTextColor());
        }
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public Bitmap getBitmap(int srcWidth, int srcHeight, Bitmap srcBmp) {
        return overlayView.getBitmap(srcWidth, srcHeight, srcBmp);
    }

    public void setOverlayView(OverlayView overlayView) {
        // Ignores null and the instance already held; callbacks queued earlier stay on the old
        // view.
        if (this.overlayView == overlayView || overlayView == null) {
            return;
        }
        this.overlayView = overlayView;
    }

    /**
     * 调整上下相交的文字区域，使其上下两端分开
     *
     * @param result
     */
    public void resizePoint(@NonNull List<OcrResultInfos> result) {
        // Compares each result with every later one. For nearly horizontal pairs whose boxes
        // overlap vertically, it raises the bottom edge of the earlier box and lowers the top edge
        // of the later one. Corner values change in place, and a list with fewer than two entries
        // is left as is.
        OcrResultInfos cur;
        for (int i = 0; i < result.size() - 1; i++) {
            cur = result.get(i);

            //上边两个点横坐标相同时无法计算斜率，不进行调整
            if (cur.coordinates[2] == cur.coordinates[0]) {
                continue;
            }
            //计算两个点连成的线的斜率
            double curKbLittle = (double) (cur.coordinates[3] - cur.coordinates[1]) / (double) (cur.coordinates[2] - cur.coordinates[0]);

            // 如果本身的斜率太大，就不要在管里面的内容了
            if (Math.abs(curKbLittle) > 0.15) {
                // The slope is the top edge's dy/dx. For example, an edge from (0,0) to (100,10)
                // has slope 0.1, which is within the 0.15 limit; steeper boxes are skipped.
                continue;
            }


            //左右表示：
            int left = Math.min(cur.coordinates[0], cur.coordinates[6]);
            // Box extents: left comes from the two left corners, right from the two right corners,
            // top from the top pair and bottom from the bottom pair.
            int right = Math.max(cur.coordinates[2], cur.coordinates[4]);

            //上下表示：
            int top = Math.min(cur.coordinates[1], cur.coordinates[3]);
            int bottom = Math.max(cur.coordinates[5], cur.coordinates[7]);
            // left, right, top and bottom are computed once per i, so later comparisons in this
            // loop use the current box as it was before any move.
            for (int j = i + 1; j < result.size(); j++) {
                OcrResultInfos next = result.get(j);

                //上边两个点横坐标相同时无法计算斜率，不进行调整
                if (next.coordinates[2] == next.coordinates[0]) {
                    continue;
                }

                //计算两个点连成的线的斜率
                double nextKbLittle = (double) (next.coordinates[3] - next.coordinates[1]) / (double) (next.coordinates[2] - next.coordinates[0]);

                //如果两个斜率差距太大，或者下一个本身的斜率太大，就不要在管了
                if (Math.abs(curKbLittle - nextKbLittle) > 0.1 || Math.abs(nextKbLittle) > 0.15) {
                    // The later box must also be near level, and its slope must be within 0.1 of
                    // the current slope.
                    continue;
                }

                int nLeft = Math.min(next.coordinates[0], next.coordinates[6]);
                int nRight = Math.max(next.coordinates[2], next.coordinates[4]);

                //上下表示：
                int nTop = Math.min(next.coordinates[1], next.coordinates[3]);
                int nBottom = Math.max(next.coordinates[5], next.coordinates[7]);

                //相交才进行处理
                if (bottom <= nTop || bottom >= nBottom) {
                    // Proceeds only when the current bottom lies strictly inside the later box's
                    // vertical span, meaning the current box overlaps the top of the later one.
                    continue;
                }

                // Horizontal overlap test: the later box's left edge lies in the left half of the
                // current box, or its right edge lies in the right half, or one box strictly spans
                // the other.
                boolean mustMove = (nLeft >= left && nLeft < right && (nLeft - left) < (right - nLeft)) || (nRight >= left && nRight < right && (right - nRight) < (nRight - left)) ||
                        (left > nLeft && right < nRight) || (left < nLeft && right > nRight);


                // Example: top 100, bottom 140, nTop 130, nBottom 170. The overlap is 10, so delta
                // = (10+1)/2 = 5, under the cap of 0.2*40 = 8, and the current bottom becomes 135.
                // nDelta is also 5 (cap 8) and moves the later top to 135, closing the overlap.
                if (mustMove) {
                    //将当前的点上移动(bottom - nTop)/2;
                    int delta = (bottom - nTop + 1) / 2;

                    //delta 不能过高，最多为当前高度的 0.2
                    if (delta >= (bottom - top) * 0.2) {
                        delta = (int) ((bottom - top) * 0.2);
                    }

                    cur.coordinates[5] -= delta;
                    cur.coordinates[7] -= delta;

                    int nDelta = (bottom - nTop + 1) / 2;

                    //nDelta 不能过高，最多为下一个高度的 0.2
                    if (nDelta >= (nBottom - nTop) * 0.2) {
                        nDelta = (int) ((nBottom - nTop) * 0.2);
                    }
                    next.coordinates[1] += nDelta;
                    next.coordinates[3] += nDelta;

                    result.set(i, cur);
                    result.set(j, next);
                }
            }
        }
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    /**
     * postInvalidate asks the view to redraw and may be called from a non-UI thread.
     */
    public void forceDraw() {
        overlayView.postInvalidate();
    }

    /**
     * Enabling creates the border paint. Disabling keeps any existing paint but stops new border
     * callbacks from being added.
     */
    public void setDrawBorder(boolean drawBorder) {
        isDrawBorder = drawBorder;
        initBorderPaint();
    }
}
