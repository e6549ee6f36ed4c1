/*
 * Treats several line results as one block of text: content and translations are joined from the
 * member lines, and the block's position, size and rotation come from their corner points.
 * Geometry values are computed lazily and cached in fields where -1 or null means not yet
 * computed; updateItem filters the lines and clears those caches so they are rebuilt. Most getters
 * read the first and last entries of items, so they expect a non-empty list ordered from the top
 * line down.
 */
package com.evrovan.cameratest.bean;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.evrovan.cameratest.util.MathHelper;
import com.evrovan.cameratest.util.StringUtils;
import com.evrovan.ocr.OcrDetect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OcrResultInforGroup extends OcrResultInfos {

    private List<OcrResultInfos> items = new ArrayList();
    /**
     * Like the caches below it, -1 means not computed yet; reset puts all of them back to -1.
     */
    private int maxWidth = -1;
    private int totalHeight = -1;
    private int minX = -1;
    private int maxX = -1;

    private int maxHeight = -1;

    public List<OcrResultInfos> getItems() {
        return items;
    }

    public void setItems(List<OcrResultInfos> items) {
        this.items = items;
        initContent();
    }

    /**
     * 检查不需要的选项
     */
    public void updateItem(Map<Integer, OcrResultInfos> map) {

        // Keeps only the lines whose id is still a key in the map, in their old order, and
        // refreshes each kept line's coordinates from that entry's native frame. For example, ids
        // 1, 2, 3 with a map holding 1 and 3 leaves two lines.
        List<OcrResultInfos> resultInfos = new ArrayList<>(items.size());

        for (OcrResultInfos resultInfo : items) {
            OcrResultInfos infos = map.get(resultInfo.id);

            if (infos == null) continue;

            resultInfos.add(resultInfo);
            resultInfo.initFrame(infos.getNativeFrame());
        }

        items = resultInfos;
        // Only the geometry caches and the frame are cleared; content and translateText keep their
        // earlier values.
        reset();
    }

    private void reset() {
        maxWidth = -1;
        totalHeight = -1;
        minX = -1;
        maxX = -1;
        maxHeight = -1;

        mFrame = null;
    }

    private Rect mFrame;

    @Override
    public String getContent() {

        initContent();

        return content;
    }

    private void initContent() {
        StringBuilder sb = new StringBuilder();

        // The text is built only while content is empty. Each line loses one trailing newline and
        // is joined with no separator, so "Hello" then "world" gives "Helloworld".
        if (TextUtils.isEmpty(this.content)) {
            for (AbsOcrResultInfor item : this.items) {
                String content = item.content;

                if (!TextUtils.isEmpty(content)) {

                    if (content.endsWith("\n")) {
                        content = content.substring(0, content.length() - 1);
                    }

                    onHandleCharOfLine(sb, content);
                }

            }
            this.content = sb.toString();
        }

    }

    /**
     * Joins a line onto the text so far with two rules: a space goes between digits across the
     * break ("12" + "34" gives "12 34"), and a hyphen between letters is dropped ("inter-" +
     * "national" gives "international").
     */
    private void onHandleCharOfLine(StringBuilder sb, String line) {
        if (sb != null && sb.length() > 0 && TextUtils.isEmpty(line) == false) {

            //前一个字符
            char chOfpre = sb.charAt(sb.length() - 1);
            //后一个字符
            char chOfAftre = line.charAt(0);

            if (isLastFirstCharNumber(chOfpre, chOfAftre)) {
                line = " " + line;
            }

            if (sb.length() > 1) {
                char oldCh = sb.charAt(sb.length() - 2);

                //英文加上分隔符，合并
                if (Character.isAlphabetic(oldCh) && "-".equals(chOfpre + "")
                        && Character.isAlphabetic(chOfAftre)) {

                    //remove last char
                    sb.setLength(sb.length() - 1);
                }
            }

            //正常连接往后边追加
            sb.append(line);
        } else {
            if (sb != null && line != null) {
                //直接添加
                sb.append(line);
            }
        }
    }

    private boolean isLastFirstCharNumber(char chOfpre, char chOfAftre) {
        return Character.isDigit(chOfpre) && Character.isDigit(chOfAftre);
    }

    private float mRotateAngle;

    /**
     * Rotates by the first line's top-edge angle, then moves to (getMinX(), first line's top y);
     * because preRotate puts the rotation first, content drawn at the origin turns about the
     * block's placement corner.
     */
    public Matrix geMatrix() {

        OcrResultInfos resultInfos = items.get(0);
        mRotateAngle = (float) MathHelper.pointsToAngle(resultInfos.getLeftTopPoint(), resultInfos.getRightTopPoint());

        Matrix matrix = new Matrix();
        matrix.postTranslate(getMinX(), getLeftTopPoint().y);
        matrix.preRotate(mRotateAngle);

        return matrix;
    }

    @Override
    public String getTranslateText() {
        StringBuilder sb = new StringBuilder();

        if (TextUtils.isEmpty(translateText)) {

            for (AbsOcrResultInfor item : this.items) {
                sb.append(item.getTranslateText());
            }

            this.translateText = sb.toString();
        }

        return translateText;
    }

    @Override
    public int getTotalLength() {
        // Sums each line's top-edge length rather than measuring the block's width; null entries
        // and an empty list count as 0.
        int deltaX = 0;
        if (items != null && items.size() > 0) {

            for (OcrResultInfos item : items) {
                if (item != null) {
                    deltaX += item.getTotalLength();
                }
            }

        }
        return deltaX;
    }

    @Override
    public boolean isTranslateValid() {
        // True only when both texts exist and differ, so a translation equal to the source counts
        // as invalid.
        return !TextUtils.isEmpty(getContent()) && !TextUtils.isEmpty(getTranslateText())
                && !getContent().equals(getTranslateText());
    }

    /**
     * 检查类型：内容含中文时返回1，否则返回0
     */
    @Override
    public int getTranslateType() {
        // A cached 1 is returned at once; while the value is 0 or below it is worked out again
        // from the joined content on every call.
        if (translateType <= 0) {
            translateType = 0;

            if (items != null && items.size() > 0) {
                if (!TextUtils.isEmpty(getContent()) && StringUtils.isContainChinese(getContent())) {
                    translateType = 1;
                }
            }
        }

        return translateType;
    }

    /**
     * 最大宽度
     */
    public int getMaxWidth() {


        // Each line reports a width of at least 1, so a non-empty list ends at 1 or more; an empty
        // list leaves -1.
        if (maxWidth == -1) {
            for (AbsOcrResultInfor item : items) {
                maxWidth = Math.max(maxWidth, item.getBitmapWidth());
            }
        }
        return maxWidth;
    }

    /**
     * 获取总的高度
     */
    public int getTotalHeight() {
        // Distance from the first line's top to the last line's bottom, e.g. 100 and 180 give 80;
        // an empty list throws IndexOutOfBoundsException.
        if (totalHeight == -1) {
            OcrResultInfos resultInfosLast = items.get(items.size() - 1);
            OcrResultInfos resultInfosFirst = items.get(0);
            totalHeight = resultInfosLast.getLeftBottomPoint().y - resultInfosFirst.getLeftTopPoint().y;
        }

        return totalHeight;
    }

    public int getMaxHeight() {

        // Same measure as getTotalHeight, but any exception, such as from an empty list, yields 1.
        try {
            if (maxHeight == -1) {
                OcrResultInfos resultInfosLast = items.get(items.size() - 1);
                OcrResultInfos resultInfosFirst = items.get(0);
                maxHeight = resultInfosLast.getLeftBottomPoint().y - resultInfosFirst.getLeftTopPoint().y;
            }

        } catch (Exception e) {
            e.printStackTrace();
            maxHeight = 1;
        }

        return maxHeight;
    }

    /**
     * 取第一行的文字颜色
     */
    @Override
    public int getTextColor() {
        return items.get(0).getTextColor();
    }

    /**
     * 所有行左上角X坐标的最小值
     */
    public int getMinX() {

        if (minX == -1 && this.items != null && this.items.size() > 0) {
            OcrResultInfos minInfos = this.items.get(0);

            minX = minInfos.getLeftTopPoint().x;

            for (OcrResultInfos item : this.items) {
                minX = Math.min(item.leftTopPoint.x, minX);
            }
        }

        return minX;
    }

    public int getMaxX() {

        if (maxX == -1 && this.items != null && this.items.size() > 0) {
            OcrResultInfos minInfos = this.items.get(0);

            maxX = minInfos.getRightTopPoint().x;

            for (OcrResultInfos item : this.items) {
                maxX = Math.max(item.rightTopPoint.x, maxX);
            }
        }

        return maxX;
    }

    @Override
    public Point getLeftTopPoint() {
        OcrResultInfos resultInfos = items.get(0);
        return resultInfos.getLeftTopPoint();
    }

    @Override
    public Rect getFrame() {

        // A cached frame with non-positive height is rebuilt. It starts at the first line's
        // left-top corner and spans the widest bitmap and the total height.
        if (mFrame == null || mFrame.height() <= 0) {
            Point last = getLeftTopPoint();

            mFrame = new Rect(last.x, last.y, last.x + getMaxWidth(), last.y + getTotalHeight());
        }

        return mFrame;
    }

    @Override
    public boolean isKeep() {
        // True only when every line has a native frame with keep set; an empty group is not kept.
        List<OcrResultInfos> items = getItems();

        if (items == null || items.size() == 0) return false;

        for (OcrResultInfos item : items) {
            OcrDetect.TextLineNative nativeFrame = item.getNativeFrame();
            if (nativeFrame != null && nativeFrame.keep) continue;

            return false;
        }

        return true;
    }
}
