/*
 * Fits and draws translated text into the box of one OCR line item or of a group of line items on
 * an Android canvas. Each drawText entry point stores the text to draw and works out the box
 * width, height and top-left corner. It then calls initConfig, which searches for a text size in
 * steps of 2 by measuring StaticLayout heights and leaves the chosen size on the TextPaint.
 * drawStatic lays out the same text with that paint, renders it to a bitmap and draws it under the
 * container's matrix. The current text lives in the text field, so setText must run before
 * initConfig and drawStatic.
 */
package com.evrovan.photo_online.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.evrovan.photo_online.SGLogger;
import com.evrovan.photo_online.bean.ARFrameContainer;
import com.evrovan.photo_online.bean.ARPictureGroup;
import com.evrovan.photo_online.bean.ARPictureItem;
import com.evrovan.photo_online.utils.BitmapUtils;

import java.util.List;

public class DrawAlgorithmStaticLayout extends AbsDrawAlgorithm {

    protected static final int MINIMUM_TEXT_SIZE = 26;
    protected static final String mEllipsis = "...";
    public static final float DEFAULT_TEXT_SIZE = 30;
    protected String text;
    /**
     * Line spacing passed to every StaticLayout, for measuring and for drawing, so the height
     * initConfig measures matches the layout drawStatic renders.
     */
    protected float mSpacingMulti = 1.0f;
    protected float mSpacingAdd = 0.0f;
    protected boolean mAddEllipsis = true;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Writes only when the inherited needLog flag is set.
     */
    private void testLog(String log) {
        if (needLog) {
            SGLogger.testLog(log);
        }
    }


    @Override
    public void drawText(TextPaint textPaint, Paint paint, Canvas canvas, ARPictureGroup arPictureGroup) {
        List<ARPictureItem> list = arPictureGroup.getItems();
        testLog( "start group draw");
        // A group with no items draws nothing.
        if (list == null || list.size()<=0) {
            return;
        }
        testLog( "draw group step one: text="+arPictureGroup.getTranslateText());
        setText(arPictureGroup.getTranslateText());
        paint.setAntiAlias(true);
        // The box width is the widest item bitmap and the height is the group's total height. The
        // left edge is the smallest left-top x among the group and its items, while the top edge
        // is the group's, which is its first item's.
        int width = arPictureGroup.getMaxWidth();
        int height = arPictureGroup.getTotalHeight();
        int startx = arPictureGroup.getLeftTopPoint().x;
        for (int i = 0; i < list.size(); i++) {
            startx = Math.min(startx, list.get(i).getLeftTopPoint().x);
        }
        int starty = arPictureGroup.getLeftTopPoint().y;
        // The mean item bitmap height is the starting size for the text-size search, in place of
        // the fixed default used for single items.
        float averageHeight = arPictureGroup.getAverageHeight();

        testLog( "draw group step two");
        // -1 means empty text, a non-positive box or a zero start size, and then nothing is drawn.
        if (initConfig(getText(),textPaint, width, height, averageHeight,arPictureGroup) == -1) {
            return;
        }
        textPaint.setColor(arPictureGroup.getTextColor());

        testLog( "draw group step three");
        drawStatic( paint, canvas, textPaint, width, height, startx, starty,arPictureGroup);

        testLog( "draw group over");

    }

    private void drawStatic(Paint paint, Canvas canvas, TextPaint textPaint, int width, int height, int startx, int starty,ARFrameContainer arFrameContainer) {
        StaticLayout staticlayout;
        Bitmap bitmap;
        // The matrix applies only between save and restoreToCount, so the rotation does not carry
        // into later drawing on the same canvas.
        int state = canvas.save();
        canvas.concat(arFrameContainer.getMatrix());
        // Hook for subclasses; here it returns the width unchanged.
        width = amendDrawWidth(textPaint, width, height, arFrameContainer);
        // Uses the same width and spacing as getStaticLayoutHeight so the text wraps into the
        // lines that were measured.
        staticlayout = new StaticLayout(getText(), textPaint, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMulti, mSpacingAdd, true);
        bitmap = BitmapUtils.getBitmapFromView(staticlayout);
        canvas.drawBitmap(bitmap, startx, starty, paint);
        canvas.restoreToCount(state);
    }

    @Override
    public void drawText(TextPaint textPaint, Paint paint, Canvas canvas, ARPictureItem arPictureItem) {
        if (arPictureItem == null) {
            return;
        }
        textPaint.setAntiAlias(true);
        // Rate content takes priority; it defaults to an empty string, so items without it draw
        // their translated text.
        if (!TextUtils.isEmpty(arPictureItem.getRateContent())) {
            setText(arPictureItem.getRateContent());
            testLog( "start line draw branch one");
        } else {
            setText(arPictureItem.getTranslateText());
            testLog( "start line draw branch two");
        }
        int width = arPictureItem.getBitmapWidth();
        int height = arPictureItem.getBitmapHeight();
        int startx = arPictureItem.getLeftTopPoint().x;
        int starty = arPictureItem.getLeftTopPoint().y;
        textPaint.setColor(arPictureItem.getTextColor());
        // Single items start the size search from DEFAULT_TEXT_SIZE, 30.
        int textHeight = initConfig(getText(),textPaint, width, height, DEFAULT_TEXT_SIZE,arPictureItem);
        if (textHeight == -1) {
            return;
        }
        testLog( "start line step two");
        drawStatic(paint, canvas, textPaint, width, height, startx, starty,arPictureItem);
    }

    int amendDrawWidth(TextPaint textPaint, int width, int height, ARFrameContainer arPictureItem) {
        return width;
    }


    /**
     * Returns -1 when there is nothing to fit; otherwise it sets the chosen size on mNew and
     * returns the height of the last layout it measured, which can be the one just above the
     * chosen size. Example with a box height of 100 and a start size of 30: heights of 120 at 30,
     * 110 at 28 and 95 at 26 stop the shrink at 26; the grow step then measures 110 at 28, keeps
     * 26 and returns 110.
     */
    int initConfig(CharSequence text, TextPaint mNew, int width, int height, float mDefaultSize, ARFrameContainer arPictureItem) {

        if (text == null || text.length() == 0 || height <= 0 || width <= 0 || mDefaultSize == 0) {
            return -1;
        }

        int textHeight = getStaticLayoutHeight(text, mNew, width, mDefaultSize);
        if (textHeight <= 0) {
            return -1;
        }

        // shrink in steps of 2 until the layout fits the height
        float mTextSize = mDefaultSize;
        for (; ; ) {
            if (textHeight <= height) {
                mDefaultSize = mTextSize;
                break;
            }
            mTextSize -= 2;
            textHeight = getStaticLayoutHeight(text, mNew, width, mTextSize);
            if (mTextSize <= 0) {
                break;
            }
        }
        // grow in steps of 2 while it still fits, keeping the last size before the step that reached the height
        float rightTextSize = mDefaultSize;
        // When the start size already fits, this loop alone picks the size: heights of 80 at 30,
        // 90 at 32 and 105 at 34 end with size 32.
        for (; ; ) {
            if (textHeight >= height) {
                break;
            }
            float nextTextSize = mDefaultSize + 2;
            textHeight = getStaticLayoutHeight(text, mNew, width, nextTextSize);
            rightTextSize = mDefaultSize;
            mDefaultSize = nextTextSize;
        }

        mNew.setTextSize(rightTextSize);
        return textHeight;
    }

    /**
     * Sets the size on the paint as a side effect, which is why initConfig sets the chosen size
     * again at the end.
     */
    int getStaticLayoutHeight(CharSequence text, TextPaint mNew, int width, float mTextSize) {
        int targetHeight;
        mNew.setTextSize(mTextSize);
        StaticLayout staticLayout = new StaticLayout(text, mNew, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMulti, mSpacingAdd, true);
        targetHeight = staticLayout.getHeight();
        return targetHeight;
    }

}
