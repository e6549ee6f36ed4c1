/*
 * Treats a list of OCR line items as one text block and derives its text, colour, anchor, rotation
 * and size from the items. Colour, anchor and rotation come from the first item and the total
 * height from the first and last items, so these calls need a non-empty list. Joined texts, the
 * widths array, the matrix and the total height are cached on first use and are not rebuilt when
 * the items change.
 */
package com.evrovan.photo_online.bean;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.evrovan.photo_online.utils.CorrectHelper;
import com.evrovan.photo_online.utils.MathHelper;
import com.evrovan.photo_online.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ARPictureGroup extends AbsARItem {
    private List<ARPictureItem> items = new ArrayList<>();

    public List<ARPictureItem> getItems() {
        return items;
    }

    public void setItems(List<ARPictureItem> items) {
        this.items = items;
    }

    @Override
    public int getTextColor() {
        return items.get(0).getTextColor();
    }

    @Override
    public String getOriginalText() {
        // Joins item texts after dropping one trailing newline from each, so "Hello\n" and "world"
        // give "Helloworld"; the result is cached only when non-empty, so an all-empty group is
        // rebuilt on every call.
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(originalText)){
            for (ARPictureItem item : items) {
                String text = item.getOriginalText();
                if (!TextUtils.isEmpty(text)){
                    if (text.endsWith("\n")) {
                        text = text.substring(0, text.length() - 1);
                    }
                    builder.append(text);
                }
            }
            originalText = builder.toString();
        }
        return originalText;
    }

    @Override
    public String getTranslateText() {
        StringBuilder builder = new StringBuilder();
        // Item translations are joined with no separator and cached once non-empty.
        if (TextUtils.isEmpty(translateText)) {
            for (ARPictureItem item : items) {
                builder.append(item.getTranslateText());
            }
            translateText = builder.toString();
        }
        return translateText;
    }

    public int getTotalLength() {
        if (items == null || items.size() <= 0) {
            return 0;
        }
        int totalLength = 0;
        for (ARPictureItem item : items) {
            if (item == null) {
                continue;
            } else {
                totalLength = totalLength + item.getTotalLength();
            }
        }
        return totalLength;
    }

    /**
     * One horizontal top-edge span per item, computed on the first call and kept.
     */
    private int[] widths = null;

    public int[] getWidths() {
        if (widths != null) {
            return widths;
        }
        widths = new int[items.size()];
        for (int k = 0; k < items.size(); k++) {
            widths[k] = items.get(k).getTotalLength();
        }
        return widths;
    }

    @Override
    public boolean isTranslateValid() {
        if (!TextUtils.isEmpty(getOriginalText()) && !TextUtils.isEmpty(getTranslateText()) && !getOriginalText().equals(getTranslateText())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getTranslateType() {
        // Computed once while not positive: 1 when the joined original text contains Chinese per
        // StringUtils, otherwise 2.
        if (translateType <= 0) {
            translateType = 2;
            if (items != null && items.size()>0&& !TextUtils.isEmpty(getOriginalText()) && StringUtils.isContainChinese(getOriginalText())) {
                translateType = 1;
            }
        }
        return translateType;
    }

    /**
     * Returns a new list of the same item objects and gives the i-th result to the i-th item;
     * surplus results or items are left alone, and the shared items are changed.
     */
    public List<ARPictureItem> flatGroup(List<String> results) {

        List<ARPictureItem> newList = new ArrayList<ARPictureItem>(getItems());

        for (int i = 0; i < results.size() && i < newList.size(); i++) {
            newList.get(i).setTranslateText(results.get(i));
        }
        return newList;
    }

    public float getAverageHeight() {
        float averageHeight = 0;
        for (ARPictureItem item : items) {
            averageHeight += item.getBitmapHeight();
        }
        // Divides by the item count, so an empty list yields NaN.
        averageHeight = averageHeight / items.size();
        return averageHeight;
    }

    @Override
    public Point getLeftTopPoint() {
        return items.get(0).getLeftTopPoint();
    }


    private Rect mFrame;

    @Override
    public void setFrame(Rect mFrame) {
        this.mFrame = mFrame;
    }


    /**
     * Starts at -1 and only grows, since each call takes the maximum with the stored value.
     */
    private int maxWidth = -1;

    public int getMaxWidth() {
        for (ARPictureItem item : items) {
            maxWidth = Math.max(maxWidth, item.getBitmapWidth());
        }
        return maxWidth;
    }

    private float mRotateAngle = 0;

    /**
     * Built once as a rotation by the negative of the first item's top-edge angle, pivoting on
     * that item's left-top point; drawStatic concatenates it onto the canvas.
     */
    public Matrix getMatrix() {
        if (matrix == null) {
            matrix = new Matrix();

            ARPictureItem arPictureItem = items.get(0);
            mRotateAngle = (float) MathHelper.getAngleOfLineBetweenTwoPoints(items.get(0).getLeftTopPoint(),
                    items.get(0).getRightTopPoint());
            matrix.reset();
            float lineRotationDegree = -mRotateAngle;

            matrix.setRotate(lineRotationDegree, arPictureItem.leftTopPoint.x, arPictureItem.leftTopPoint.y);
        }
        return matrix;
    }

    private int totalHeight = -1;

    public int getTotalHeight() {
        if (totalHeight == -1) {
            ARPictureItem first = items.get(0);
            ARPictureItem last = items.get(items.size() - 1);
            // The quadrilateral spans the first item's top edge and the last item's bottom edge;
            // the second value returned becomes the cached height.
            int[] group = CorrectHelper.computePoints(first.leftTopPoint, first.rightTopPoint, last.rightBottomPoint, last.leftBottomPoint);
            totalHeight = group[1];
        }
        return totalHeight;
    }

    @Override
    public Rect getFrame() {
        return mFrame;
    }

    /**
     * Heights print as floats, for example "40.0 45.0 \n".
     */
    public String getAllHeight(){
        StringBuilder builder = new StringBuilder();
       for (int i = 0;i<items.size();i++) {
           builder.append(items.get(i).getTextHeight());
           builder.append(" ");
       }
        builder.append("\n");
        return builder.toString();
    }

    /**
     * Ignores the value; a group's text height comes from its items.
     */
    @Override
    public void setTextHeight(int textSize) {

    }

    @Override
    public float getTextHeight() {
        // Integer mean of the item text heights: 40 and 45 sum to 85, 85 / 2.0 is 42.5, and that
        // truncates to 42; the result is also stored in textHeight.
        textHeight = 0;
        for (int i = 0;i<items.size();i++){
            textHeight = (int) (textHeight + items.get(i).getTextHeight());
        }
        textHeight = (int) (textHeight/(items.size()*1.0f));
        return textHeight;
    }

}
