/*
 * Holds one recognized text line: its content, colour, background, four corner points and the size
 * of its bitmap. initFrame is the central step: it stores the native detection frame, shares its
 * coordinate array, builds the corner points and keeps two copies of the coordinates, so geometry
 * and matrix methods need it to have run first. The matrix methods map the bitmap's rectangle onto
 * the corner quadrilateral, with getBackgroundMatrix and getTextMatrix sharing one cached matrix.
 * isFrameShake and isSameColor compare this line with another frame or line.
 */
package com.evrovan.cameratest.bean;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.util.Base64;

import com.evrovan.cameratest.GraphicHandleConfig;
import com.evrovan.cameratest.util.GeometryUtil;
import com.evrovan.header.LogUtil;
import com.evrovan.ocr.OcrDetect;

import java.util.Arrays;

import org.json.JSONObject;

public class OcrResultInfos extends AbsOcrResultInfor implements ARFrameContainer{

    private static final String TAG = "OcrResultInfos";

    /*
     * 角度，由左上角，右上角点决定
     */
    private double lineRotation = -1;

    /**
     * Set by getBackgroundMatrix, setBackgroundMatrix or the first getTextMatrix call;
     * getTextMatrix returns whatever is stored here.
     */
    Matrix backgroundMatrix = null;
    Matrix expandBackgroundMatrix = null;


    /**
     * Eight values as x,y pairs for left-top, right-top, right-bottom and left-bottom in that
     * order; after initFrame it is the same array as the native frame's coordinates.
     */
    public int[] coordinates;


    /**
     * Copy taken in initFrame, so later changes to coordinates do not move the matrix from
     * getBackgroundMatrix.
     */
    public int[] originalCoordinates;

    public int id;

    public Point leftTopPoint;
    public Point rightTopPoint;
    public Point rightBottomPoint;
    public Point leftBottomPoint;

    /**
     * Read from JSON, while isKeep reads the native frame's flag instead.
     */
    public byte keep;

    int text_height;
    private Layout layout;

    public OcrResultInfos() {
    }

    private int rotation;

    /**
     * 默认白色
     */
    protected int textColorInt = -1;
    /**
     * -1 means no colour parsed yet, which lets the base initParseText decode on its first call.
     */
    protected int colorR = -1;
    protected int colorG = -1;
    protected int colorB = -1;

    protected String background;

    private OcrDetect.TextLineNative nativeFrame;

    private int bitmapHeight;
    private int bitmapWidth;

    public OcrResultInfos(int bitmapWidth, int bitmapHeight, OcrDetect.TextLineNative nativeFrame, JSONObject jo) {

        jo.optInt("success");

        keep = (byte) jo.optInt("keep");
        this.text_height = jo.optInt("text_height");

        this.content = jo.optString("content");

        this.background = jo.optString("background");

        // The colour is Base64 text whose first three decoded bytes are red, green and blue.
        initParseText(jo.optString("color"));

        initFrame(nativeFrame);

        setBitmapWidth(bitmapWidth);
        setBitmapHeight(bitmapHeight);
    }

    /**
     * 保存坐标的副本
     */
    private void copyCoordinate() {
        // One copy is a fixed reference for getBackgroundMatrix; the other, on the native frame,
        // is what getExpandBackgroundMatrix reads.
        originalCoordinates = Arrays.copyOf(coordinates, coordinates.length);
        nativeFrame.scaledCoordinates = Arrays.copyOf(coordinates, coordinates.length);
    }

    /**
     * 背景图片的变换矩阵
     */
    public Matrix getBackgroundMatrix() {

        // Bitmap corners listed in the same order as the coordinates, so each corner lands on its
        // matching line corner.
        float[] src = new float[8];

        src[0] = 0;
        src[1] = 0;
        src[2] = getBitmapWidth();
        src[3] = 0;
        src[4] = getBitmapWidth();
        src[5] = getBitmapHeight();
        src[6] = 0;
        src[7] = getBitmapHeight();

        float[] coordinatesOne = {
                originalCoordinates[0],
                originalCoordinates[1],
                originalCoordinates[2],
                originalCoordinates[3],
                originalCoordinates[4],
                originalCoordinates[5],
                originalCoordinates[6],
                originalCoordinates[7],
        };

        LogUtil.i(TAG, "Normal Draw: " + Arrays.toString(coordinatesOne));

        backgroundMatrix = new Matrix();
        // With four point pairs setPolyToPoly solves a perspective mapping. A 100 by 20 bitmap
        // onto (10,10),(110,10),(110,30),(10,30) gives a plain move by (10,10). It also replaces
        // the matrix getTextMatrix returns.
        backgroundMatrix.setPolyToPoly(src, 0, coordinatesOne, 0, 4);

        return backgroundMatrix;
    }

    /**
     * 按缩放后的坐标计算的背景变换矩阵，没有时映射到自身
     */
    public Matrix getExpandBackgroundMatrix() {
        float[] src = new float[8];

        src[0] = 0;
        src[1] = 0;
        src[2] = getBitmapWidth();
        src[3] = 0;
        src[4] = getBitmapWidth();
        src[5] = getBitmapHeight();
        src[6] = 0;
        src[7] = getBitmapHeight();

        int[] driverExpandCoordinatesOne = nativeFrame.scaledCoordinates;

        float[] coordinatesOne = null;

        // With no scaled coordinates the destination equals the source, giving an identity matrix.
        if (driverExpandCoordinatesOne == null) {

            coordinatesOne = src;
        } else {

            coordinatesOne = new float[]{
                    driverExpandCoordinatesOne[0],
                    driverExpandCoordinatesOne[1],
                    driverExpandCoordinatesOne[2],
                    driverExpandCoordinatesOne[3],
                    driverExpandCoordinatesOne[4],
                    driverExpandCoordinatesOne[5],
                    driverExpandCoordinatesOne[6],
                    driverExpandCoordinatesOne[7],
            };
        }

        LogUtil.i(TAG, "Expand Draw: " + Arrays.toString(coordinatesOne));

        expandBackgroundMatrix = new Matrix();
        expandBackgroundMatrix.setPolyToPoly(src, 0, coordinatesOne, 0, 4);
        return expandBackgroundMatrix;
    }

    public Matrix getTextMatrix(float textScale) {

        int w = getBitmapWidth();
        int h = getBitmapHeight();

        // Built from the current coordinates only when no matrix is cached; later coordinate
        // changes have no effect until the field is replaced.
        if (backgroundMatrix == null) {
            float[] src = new float[8];

            src[0] = 0;
            src[1] = 0;
            src[2] = w;
            src[3] = 0;
            src[4] = w;
            src[5] = h;
            src[6] = 0;
            src[7] = h;

            float[] coordinatesOne = {
                    coordinates[0],
                    coordinates[1],
                    coordinates[2],
                    coordinates[3],
                    coordinates[4],
                    coordinates[5],
                    coordinates[6],
                    coordinates[7],
            };

            backgroundMatrix = new Matrix();
            backgroundMatrix.setPolyToPoly(src, 0, coordinatesOne, 0, 4);
        }

        return backgroundMatrix;
    }

    public void setBackgroundMatrix(Matrix backgroundMatrix) {
        this.backgroundMatrix = backgroundMatrix;
    }

    /**
     * Index 1 is the left-top y and index 7 the left-bottom y, the ends of the left edge.
     */
    public int getTop() {
        return coordinates[1];
    }

    public int getBottom() {
        return coordinates[7];
    }


    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getTextColor() {
        return textColorInt;
    }

    protected void initParseText(String color) {
        //init paint color
        if (colorR <= 0 || colorG <= 0 || colorB <= 0) {
            // Each decoded byte is masked to 0..255 before building the opaque colour.
            if (color != null && !color.isEmpty()) {
                byte[] rgb = Base64.decode(color, Base64.DEFAULT);
                colorR = (rgb[0] & 0xFF);
                colorG = (rgb[1] & 0xFF);
                colorB = (rgb[2] & 0xFF);
                textColorInt = Color.rgb(colorR, colorG, colorB);
            }
        }
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setCoordinates(int[] coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Needs at least eight values; the points are new objects, so editing them leaves the array
     * unchanged.
     */
    public void initPoints(int[] coordinates) {
        leftTopPoint = new Point(coordinates[0], coordinates[1]);
        rightTopPoint = new Point(coordinates[2], coordinates[3]);
        rightBottomPoint = new Point(coordinates[4], coordinates[5]);
        leftBottomPoint = new Point(coordinates[6], coordinates[7]);
    }

    public int[] getCoordinates() {
        return coordinates;
    }

    public int getTextHeight() {
        return text_height;
    }

    public void setTextHeight(int text_height) {
        this.text_height = text_height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getBitmapWidth() {

        // Non-positive sizes are reported as 1 so the source rectangle in the matrix methods never
        // collapses to zero.
        int w = bitmapWidth;

        if (w <= 0) {

            return 1;
        }

        return w;
    }

    @Override
    public int getBitmapHeight() {

        int h = bitmapHeight;

        if (h <= 0) {

            return 1;
        }

        return h;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public double getLineRotationDegree() {

        // Computed once from the top edge and cached, with -1 marking not yet computed.
        if (lineRotation == -1) {
            lineRotation = GeometryUtil.getLineAngle(leftTopPoint, rightTopPoint);
        }

        return lineRotation;
    }

    @Override
    public Point getLeftTopPoint() {
        return leftTopPoint;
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

    private Rect mFrame;

    @Override
    public Rect getFrame() {
        // Axis-aligned box from left-top to right-bottom, built once; later initFrame calls do not
        // clear it. Corners (10,10) and (110,30) give 100 by 20.
        if (mFrame == null) {
            mFrame = new Rect(leftTopPoint.x, leftTopPoint.y, rightBottomPoint.x, rightBottomPoint.y);
        }

        return mFrame;
    }

    public int getTotalLength() {
        // Horizontal length of the top edge only; 0 while the points are missing.
        if (leftTopPoint == null || rightTopPoint == null) return 0;

        return rightTopPoint.x - leftTopPoint.x;
    }

    /**
     * Treats the new frame as the same line jittering when every coordinate moved by at most the
     * configured delta. With a delta of 5, moves of 3 and 4 pass but one of 6 fails; a different
     * array length also fails.
     */
    public boolean isFrameShake(OcrDetect.TextLineNative textLine) {
        if (textLine.coordinates.length != coordinates.length) return false;

        for (int i = 0; i < coordinates.length; i++) {
            int coordinate = Math.abs(coordinates[i] - textLine.coordinates[i]);

            LogUtil.e("GraphicShake", "Shake index: " + i + " shake delta: " + coordinate);

            if (coordinate > GraphicHandleConfig.getShakeGraphicDelta()) {
                return false;
            }
        }

        return true;
    }

    /**
     * nativeFrame must be non-null with at least eight coordinates; OcrResultInforGroup.updateItem
     * also calls this to refresh a line.
     */
    public void initFrame(OcrDetect.TextLineNative nativeFrame) {
        this.nativeFrame = nativeFrame;

        coordinates = nativeFrame.coordinates;

        initPoints(nativeFrame.coordinates);
        setId(nativeFrame.id);

        //复制一下坐标
        copyCoordinate();
    }

    public OcrDetect.TextLineNative getNativeFrame() {
        return nativeFrame;
    }

    public boolean isValid() {
        boolean isValid = false;
        // Null or all-zero coordinates mean the line has no usable position.
        if (coordinates != null) {
            // 坐标全为0时视为无效
            boolean allZero = true;
            for (int coordinate : coordinates) {
                if (coordinate != 0) {
                    allZero = false;
                }
            }
            isValid = !allZero;
        }
        LogUtil.i(TAG, "Infor is valid: " + isValid);

        return isValid;
    }

    public boolean isKeep() {
        // Reads the native frame's flag, so initFrame must have run.
        return nativeFrame.keep;
    }

    public int getColorR() {
        return colorR;
    }

    public int getColorG() {
        return colorG;
    }

    public int getColorB() {
        return colorB;
    }

    public boolean isSameColor(OcrResultInfos resultInfos) {

        if (resultInfos == null) return false;

        // tempSameC is the total per-channel distance; cMian and cTarget are each colour's mean;
        // rateC1 and rateC2 measure how far the channels spread from that mean, near 0 for greys.
        // Any one of the three rules below is enough for a match.
        int tempSameC = Math.abs(colorR - resultInfos.getColorR()) + Math.abs(colorG - resultInfos.getColorG()) + Math.abs(colorB - resultInfos.getColorB());

        //两者各自的平均灰度
        int cMian = (colorR + colorG + colorB) / 3;
        int cTarget = (resultInfos.getColorR() + resultInfos.getColorG() + resultInfos.getColorB()) / 3;

        //各通道相对平均灰度的偏离程度
        int rateC1 = Math.abs(colorR - cMian) + Math.abs(colorG - cMian) + Math.abs(colorB - cMian);
        int rateC2 = Math.abs(resultInfos.getColorR() - cTarget) + Math.abs(resultInfos.getColorG() - cTarget) + Math.abs(resultInfos.getColorB() - cTarget);

        //色相
        boolean mINiSameC = false;
        if (tempSameC <= 80) {
            //true 混色 或者 true 纯色
            if (Math.min(rateC1, rateC2) >= 30 || Math.max(rateC1, rateC2) <= 30) {
                // Close colours match when both are colourful or both nearly grey. (200,50,50) and
                // (190,60,55) have distance 25 and spreads 200 and 176, so they match.
                mINiSameC = true;
            }
        }

        //饱和
        if (Math.max(cMian, cTarget) < 160 && rateC1 < 30 && rateC2 < 30) {
            // Two dark greys match even when far apart: (100,100,100) and (20,20,20) have distance
            // 240 but means 100 and 20.
            mINiSameC = true;
        }

        //亮度
        if (Math.min(cMian, cTarget) > 200 && rateC1 < 30 && rateC2 < 30) {
            // Two greys with both means above 200 match as well.
            mINiSameC = true;
        }

        return mINiSameC;
    }
}
