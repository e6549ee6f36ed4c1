/*
 * Merges OCR lines into paragraph groups. build copies the input, sorts it by top-left y, and for
 * each kept line not yet merged asks getSubItem for a chain of following lines that share the
 * color, sit less than a line height below, start near the same x and have a similar rotation.
 * Chains of two or more become an OcrResultInforGroup whose inner gaps eliminateParagraphGap
 * closes. Lines not kept and merged lines are removed from the result, and the groups are appended
 * after the remaining single lines. Lines starting with a list prefix or ending in a run of
 * repeated symbols never join a chain.
 */
package com.evrovan.cameratest.bean;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrovan.header.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrResultGroupBuilder {
    /**
     * Reached only through getItems and setItems; build neither reads nor writes it.
     */
    List<AbsOcrResultInfor> items = new ArrayList<>();
    // 列表前缀
    private static Pattern listPrefix = Pattern.compile("^((([\u4E00-\u9FA5a-zA-Z])|([0-9]{1,3}))\\s*\\.)");
    // 标点符号
    private static Pattern symbol = Pattern.compile("[,.!?，。！？]");
    // 后缀疑似符号
    private static Pattern endSymbolSuffix = Pattern.compile("[^\u4E00-\u9FA5a-zA-Z0-9]");

    // 按定点Y坐标排序.由小到大.
    private Comparator<OcrResultInfos> comparator = new Comparator<OcrResultInfos>() {
        // Equal items and items with the same y both yield 0.
        @Override
        public int compare(OcrResultInfos o1, OcrResultInfos o2) {
            if (o1.equals(o2)) {
                return 0;
            }
            // Ascending by top-left y; ties keep their input order because Collections.sort is
            // stable.
            return Integer.compare(o1.leftTopPoint.y, o2.leftTopPoint.y);
        }
    };

    public List<AbsOcrResultInfor> getItems() {
        return items;
    }

    public void setItems(List<AbsOcrResultInfor> items) {
        this.items = items;
    }

    /**
     * 根据Y轴位置，C差值等，合并段落.
     *
     * @param input
     * @return
     */
    public List<OcrResultInfos> build(List<OcrResultInfos> input) {
        // Works on a copy, so the caller's list is not reordered, but the items are shared and
        // eliminateParagraphGap edits their frames.
        List<OcrResultInfos> output = new ArrayList<>(input);
        //首先排序.
        Collections.sort(output, comparator);
        // Collects the groups built here; they are appended to output at the end.
        List mergeList = new ArrayList<>();
        // 合并成功的子内容list.因为没两组重复.
        List<OcrResultInfos> mergedSubList = new ArrayList<>();
        List<OcrResultInfos> notKeepList = new ArrayList<>();

        for (int i = 0; i < output.size(); i++) {
            OcrResultInfos ocr1 = output.get(i);
            if (mergedSubList.contains(ocr1)) {// 已经合并过，跳过
                continue;
            }
            if (!ocr1.isKeep()){
                notKeepList.add(ocr1);
                continue;
            }

            List<OcrResultInfos> subItem = null;
            subItem = getSubItem(output, mergedSubList, i, ocr1);
            // getSubItem adds lines in pairs, so its result is either empty or has two or more
            // lines; an empty result leaves ocr1 as a single line in output.
            if (subItem.size() > 1) {
                OcrResultInforGroup ocrResultInforGroup = new OcrResultInforGroup();
                ocrResultInforGroup.setItems(subItem);

                eliminateParagraphGap(subItem, ocrResultInforGroup);

                mergeList.add(ocrResultInforGroup);
            }
        }

        if (notKeepList.size() > 0) {
            output.removeAll(notKeepList);
        }
        // 去除已经合并的，然后加上合并后的.
        output.removeAll(mergedSubList);
        // Groups go at the end, so output is sorted by y only among the lines left ungrouped.
        output.addAll(mergeList);
        return output;
    }

    /**
     * 抹除段落之间的间距: 将相邻两行中上一行的底边y与下一行的顶边y都调整为两者的中点.
     *
     * @param subItem
     * @param ocrResultInforGroup
     */
    private void eliminateParagraphGap(List<OcrResultInfos> subItem, OcrResultInforGroup ocrResultInforGroup) {
        if (subItem == null || subItem.size() < 2) {
            return;
        }
        ocrResultInforGroup.getMinX();
        ocrResultInforGroup.getMaxX();
        // Sorted by top y so each line is paired with the one directly below it.
        Collections.sort(subItem,comparator);
        for (int i = 0; i < subItem.size() - 1; i++) {
            OcrResultInfos current = subItem.get(i);
            OcrResultInfos next = subItem.get(i+1);
            Point leftY1Point = getCenterPoint(current.leftBottomPoint, next.leftTopPoint);
            Point rightY1Point = getCenterPoint(current.rightBottomPoint, next.rightTopPoint);
            // scaledCoordinates hold four corners as x,y pairs clockwise from top-left, so 7 and 5
            // are the upper line's bottom-left and bottom-right y, and 1 and 3 the lower line's
            // top-left and top-right y.
            current.getNativeFrame().scaledCoordinates[7] = leftY1Point.y;
            next.getNativeFrame().scaledCoordinates[1] = leftY1Point.y;

            current.getNativeFrame().scaledCoordinates[5] = rightY1Point.y;
            next.getNativeFrame().scaledCoordinates[3] = rightY1Point.y;
        }

    }

    /**
     * 两个点的中心位置点.
     * @param current
     * @param next
     * @return
     */
    private Point getCenterPoint(Point current, Point next) {
        // Adds half the difference to next, truncating toward zero: for y 101 and 110, (101-110)/2
        // is -4, giving 106.
        int x = (current.x - next.x) / 2 + next.x;
        int y = (current.y - next.y) / 2 + next.y;
        return new Point(x, y);
    }

    private void resizePoint(@NonNull List<OcrResultInfos> items){
        double angle1;
        double angle2;
        int minx;
        int miny;
        int maxx;
        int maxy;
        int minx1;
        int miny1;
        int maxx1;
        int maxy1;
        int interval;

        for (int i = 0; i < items.size() -1; i++) {
            OcrResultInfos ocr1 = items.get(i);

            if (ocr1.coordinates[2] == ocr1.coordinates[0]) {
                continue;
            }

            angle1 = ((double)(ocr1.coordinates[3] - ocr1.coordinates[1]))
                    / (ocr1.coordinates[2] - ocr1.coordinates[0]);
            if (Math.abs(angle1) > 0.15) {
                continue;
            }

            minx = Math.min(ocr1.coordinates[0], ocr1.coordinates[6]);
            maxx = Math.max(ocr1.coordinates[2], ocr1.coordinates[4]);
            miny = Math.min(ocr1.coordinates[1], ocr1.coordinates[3]);
            maxy = Math.max(ocr1.coordinates[5], ocr1.coordinates[7]);

            for (int j = i + 1; j < items.size(); j++) {
                OcrResultInfos ocr2 = items.get(j);
                if (ocr2.coordinates[2] == ocr2.coordinates[0]) {
                    continue;
                }
                angle2 = ((double)(ocr2.coordinates[3] - ocr2.coordinates[1]))
                        / (ocr2.coordinates[2] - ocr2.coordinates[0]);
                if (Math.abs(angle1 - angle2) > 0.1 || Math.abs(angle2) > 0.15) continue; //崴的厉害的框就别改了

                minx1 = Math.min(ocr2.coordinates[0], ocr2.coordinates[6]);
                maxx1 = Math.max(ocr2.coordinates[2], ocr2.coordinates[4]);
                miny1 = Math.min(ocr2.coordinates[1], ocr2.coordinates[3]);
                maxy1 = Math.max(ocr2.coordinates[5], ocr2.coordinates[7]);

                // 后一条的y只要还没超出前一条的一半就可以执行了，表示还算临近
                if (!(maxy > miny1 && maxy < maxy1))
                    continue;

                // 起始位置足够接近的情况
                if (!((minx1 >= minx && minx1 < maxx && minx1 - minx < maxx - minx1)
                || (maxx1 >= minx && maxx1 < maxx && maxx - maxx1 < maxx1 - minx)
                || (minx > minx1 && maxx < maxx1)
                || (minx < minx1 && maxx > maxx1)))
                    continue;

                interval = (maxy - miny1 + 1) / 2;
                int topInterval = interval;
                if (topInterval >= (maxy - miny) * 0.2)
                    topInterval = (int)((maxy - miny) * 0.2);
                ocr1.coordinates[5] -= topInterval;
                ocr1.coordinates[7] -= topInterval;

                if (interval >= (maxy1 - miny1) * 0.2)
                    interval = (int)((maxy1 - miny1) * 0.2);
                ocr2.coordinates[1] += interval;
                ocr2.coordinates[3] += interval;

                items.set(i, ocr1);
                items.set(j, ocr2);
            }
        }
    }

    /**
     * 判断顶层是否需要断开分组.
     *
     * @param ocrResultInforGroup
     * @return
     */

    protected boolean isShouldBreakGroup(OcrResultInforGroup ocrResultInforGroup) {
        // True when the group's text has none of , . ! ? or their full-width forms; an empty text
        // counts as having none.
        return !isHaveSymbol(ocrResultInforGroup.getContent());
    }


    /**
     * 是否含有标点符号.
     *
     * @param content
     * @return
     */
    private boolean isHaveSymbol(String content) {
        if (!TextUtils.isEmpty(content)) {
            // 含有标点符号，则可以断句
            Matcher matcher = symbol.matcher(content);
            return matcher.find();
        }
        return false;
    }


    /**
     * 提取可以合并组.
     *
     * @param output         原始数据
     * @param mergedSubList  已经合并的组
     * @param i              开始位置
     * @param ocr1           测试第一条
     * @return
     */
    List<OcrResultInfos> getSubItem(List<OcrResultInfos> output, List<OcrResultInfos> mergedSubList, int i, OcrResultInfos ocr1) {
        List<OcrResultInfos> subItem = new ArrayList<>(output.size());
        // temp is the last line added; each candidate is compared with it, not with ocr1, so a
        // paragraph may drift line by line.
        OcrResultInfos temp = ocr1;

        for (int j = i + 1; j < output.size(); j++) {
            OcrResultInfos ocr2 = output.get(j);

            // Lines not kept are stepped over without ending the chain.
            if (!ocr2.isKeep()) {
                continue;
            }

            // 配色需要一致
            if (!temp.isSameColor(ocr2)) {
                // A color change ends the chain at once.
                LogUtil.i("testColor", "is not same color");
                break;
            }

            int temph = temp.getBitmapHeight();
            int ocr2h = ocr2.getBitmapHeight();
            // 两个内容的垂直间距
            int yDis = ocr2.leftTopPoint.y - temp.leftBottomPoint.y;
            // 两个内容x轴开始点差
            int xDis = Math.abs(ocr2.leftTopPoint.x - temp.leftTopPoint.x);
            // Signed: negative when the candidate ends left of the previous line.
            int xDisEnd = ocr2.rightTopPoint.x - temp.rightTopPoint.x;
            // 两个内容x轴结束点差
            int xMinus = Math.abs(xDisEnd);

            // 上个内容的角度
            double temp_angle = temp.getLineRotationDegree();

            // 当前内容的角度
            double ocr2_angle = ocr2.getLineRotationDegree();

            // 两个内容中较小的高度
            int fontHeightGap = Math.min(temph, ocr2h);
            int fontHeightDouble = temph * 2;
            int fontHeightHalf = (int) (temph * 0.5);

            // With temp height 40 and candidate height 30, yDis must be under 30 and the rotation
            // difference under 20; a start offset of 80 or more skips the candidate, and it joins
            // only if it ends left of temp or within 20 of temp's right end.
            if (Math.abs(temp_angle - ocr2_angle) < 20 && yDis < fontHeightGap) {
                // x轴开始点相差过大，跳过这一条
                if (xDis >= fontHeightDouble) {
                    // Skipping, unlike the breaks below, still lets a later line join the chain.
                    continue;
                }
                // A line that starts like a list item or ends in three identical symbols is not
                // joined, and it ends the chain.
                if  ((xDisEnd <= 0 || xMinus <= fontHeightHalf)
                        && !isRegexFilterFailure(ocr2.getContent())
                        && !isEndWithSameSymbol(ocr2.getContent())
                ) {
                    // contains checks avoid duplicates, since temp is already present after the
                    // first join.
                    if (!subItem.contains(temp)) {
                        subItem.add(temp);
                    }

                    if (!subItem.contains(ocr2)) {
                        subItem.add(ocr2);
                    }

                    if (!mergedSubList.contains(temp)) {
                        mergedSubList.add(temp);
                    }

                    if (!mergedSubList.contains(ocr2)) {
                        mergedSubList.add(ocr2);
                    }

                    // A line ending more than half a height left of the previous one is treated as
                    // a paragraph's short last line: it is included, then the chain stops.
                    if (xMinus > fontHeightHalf) {
                        break;
                    }
                    temp = ocr2;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return subItem;
    }

    /**
     * 后缀相同符号的.
     *
     * @param content
     * @return
     */
    boolean isEndWithSameSymbol(String content) {
        // Content must be non-null. True only when the last three characters are equal and that
        // character is not a letter, digit or CJK ideograph, as in "Total..."; "aaa" gives false.
        int contentLength = content.length();
        if (contentLength >= 3 && content.charAt(contentLength - 1) == content.charAt(contentLength - 2)
                && content.charAt(contentLength - 1) == content.charAt(contentLength - 3)) {
            boolean endStr = endSymbolSuffix.matcher(String.valueOf(content.charAt(contentLength - 1))).find();
            return endStr;
        }
        return false;
    }

    /**
     * 是否过滤列表前缀.
     *
     * @param content
     * @return
     */
    boolean isRegexFilterFailure(String content) {
        // The ^ anchor makes find match only at the start, so "12. Item" and "b . x" are caught
        // while "Item 2." is not.
        Matcher matcher = listPrefix.matcher(content);
        return matcher.find();
    }

    void addIfNoExist(List<OcrResultInfos> list, OcrResultInfos item) {
        if (!list.contains(item)) {
            list.add(item);
        }
    }
}
