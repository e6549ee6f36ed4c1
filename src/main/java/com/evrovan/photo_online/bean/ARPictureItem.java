/*
 * Holds one OCR text line: its four corners, the rendered bitmap size, colour, background, texts,
 * and an optional rate content that drawing prefers over the translation. Height, width, frame and
 * rotation are derived from the corners. Frame and rotation are cached on first use and setPoint
 * does not clear them, so later corner changes do not reach them.
 */
package com.evrovan.photo_online.bean;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.evrovan.photo_online.utils.GeometryUtil;
import com.evrovan.photo_online.utils.StringUtils;

import java.util.ArrayList;

public class ARPictureItem extends AbsARItem {
    protected String backGround;
    protected int bitmapHeight;
    protected int bitmapWidth;

    protected Rect mFrame;
    /**
     * -1 marks the rotation as not yet computed.
     */
    protected double lineRotation = -1;

    private boolean isChangeRate = false;
    /**
     * Empty by default, which makes drawText use the translated text.
     */
    private String rateContent = "";

    public String getRateContent() {
        return rateContent;
    }

    public void setRateContent(String rateContent) {
        this.rateContent = rateContent;
    }

    public boolean isChangeRate() {
        return isChangeRate;
    }

    public void setChangeRate(boolean changeRate) {
        isChangeRate = changeRate;
    }

    /**
     * Needs at least four points in the order left-top, right-top, right-bottom, left-bottom, and
     * reorders them afterwards.
     */
    public void setPoint(ArrayList<Point> list) {
        leftTopPoint = list.get(0);
        rightTopPoint = list.get(1);
        rightBottomPoint = list.get(2);
        leftBottomPoint = list.get(3);
        adjustPoint();
    }

    /**
     * Each pass swaps a neighbouring pair of corners that is out of order on one axis, and passes
     * repeat until none swaps or 20 have run. Example: a left-top x of 200 with a right-top x of
     * 100 swaps those two, so the top edge then runs from x 100 to x 200.
     */
    private void adjustPoint() {
        int max = 20;
        boolean hasChange = true;
        while (hasChange && max-- > 0) {
            hasChange = false;
            if (leftTopPoint.x > rightTopPoint.x) {
                Point temp = new Point(leftTopPoint);
                leftTopPoint = rightTopPoint;
                rightTopPoint = temp;
                hasChange = true;
            }
            if (rightTopPoint.y > rightBottomPoint.y) {
                Point temp = new Point(rightTopPoint);
                rightTopPoint = rightBottomPoint;
                rightBottomPoint = temp;
                hasChange = true;
            }
            if (rightBottomPoint.x < leftBottomPoint.x) {
                Point temp = new Point(rightBottomPoint);
                rightBottomPoint = leftBottomPoint;
                leftBottomPoint = temp;
                hasChange = true;
            }
            if (leftBottomPoint.y < leftTopPoint.y) {
                Point temp = new Point(leftBottomPoint);
                leftBottomPoint = leftTopPoint;
                leftTopPoint = temp;
                hasChange = true;
            }
        }
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    /**
     * Vertical extent of the left edge, or 0 when either left corner is missing; a left-top y of
     * 100 and a left-bottom y of 130 give 30.
     */
    public int getHeight() {
        int top = 0;
        int bottom = 0;
        if (leftBottomPoint != null && leftTopPoint != null) {
            bottom = this.leftBottomPoint.y;
            top = this.leftTopPoint.y;
        }
        int distance = bottom - top;
        return distance;
    }

    /**
     * Horizontal extent of the top edge, or 0 when either top corner is missing; getTotalLength
     * computes the same span.
     */
    public int getWidth() {
        int right = 0;
        int left = 0;
        if (rightTopPoint != null && leftTopPoint != null) {
            right = this.rightTopPoint.x;
            left = this.leftTopPoint.x;
        }
        int distance = right - left;
        return distance;
    }

    @Override
    public Point getLeftTopPoint() {
        return leftTopPoint;
    }

    protected int textColor;

    public Point leftTopPoint;

    public Point rightTopPoint;

    public Point rightBottomPoint;

    public Point leftBottomPoint;

    @Override
    public Rect getFrame() {
        // Built once from the left-top and right-bottom corners, so it needs both; setFrame can
        // replace it.
        if (mFrame == null) {
            mFrame = new Rect(leftTopPoint.x, leftTopPoint.y, rightBottomPoint.x, rightBottomPoint.y);
        }

        return mFrame;
    }

    @Override
    public float getTextHeight() {
        return textHeight;
    }

    public void setFrame(Rect mFrame) {
        this.mFrame = mFrame;
    }

    @Override
    public Matrix getMatrix() {
        // Returns whatever setMatrix last stored, which may be null.
        return matrix;
    }


    @Override
    public void setTextHeight(int textSize) {
        textHeight = textSize;
    }

    public void setLeftTopPoint(Point leftTopPoint) {
        this.leftTopPoint = leftTopPoint;
    }

    public Point getRightTopPoint() {
        return rightTopPoint;
    }

    public void setRightTopPoint(Point rightTopPoint) {
        this.rightTopPoint = rightTopPoint;
    }

    public Point getRightBottomPoint() {
        return rightBottomPoint;
    }

    public void setRightBottomPoint(Point rightBottomPoint) {
        this.rightBottomPoint = rightBottomPoint;
    }

    public Point getLeftBottomPoint() {
        return leftBottomPoint;
    }

    public void setLeftBottomPoint(Point leftBottomPoint) {
        this.leftBottomPoint = leftBottomPoint;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getBackGround() {
        return backGround;
    }

    public void setBackGround(String backGround) {
        this.backGround = backGround;
    }

    public int getTotalLength() {
        int totalLength = 0;
        if (leftTopPoint != null && rightTopPoint != null) {
            int left = leftTopPoint.x;
            int right = rightTopPoint.x;
            totalLength = right - left;
        }
        return totalLength;
    }

    /**
     * True when the original text contains Chinese per StringUtils.
     */
    public boolean isChineseToEnglish() {
        return StringUtils.isContainChinese(getOriginalText());
    }

    public double getLineRotationDegree() {
        // Angle of the top edge from GeometryUtil, cached after the first call.
        if (lineRotation == -1) {
            lineRotation = GeometryUtil.getLineAngle(leftTopPoint, rightTopPoint);
        }
        return lineRotation;
    }
}
