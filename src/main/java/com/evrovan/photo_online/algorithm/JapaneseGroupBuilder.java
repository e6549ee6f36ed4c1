/*
 * Customises ARGroupBuilder's line grouping: it answers false to every group-break check and
 * supplies its own rule for which following lines join a line.
 */
package com.evrovan.photo_online.algorithm;

import android.text.TextUtils;

import com.evrovan.photo_online.bean.ARPictureGroup;
import com.evrovan.photo_online.bean.ARPictureItem;

import java.util.ArrayList;
import java.util.List;

public class JapaneseGroupBuilder extends ARGroupBuilder {

    @Override
    protected boolean isShouldBreakGroup(ARPictureGroup arGroup) {

        return false;
    }

    /**
     * Walks forward from the line after index and compares each candidate with the last accepted
     * line, not with the starting one, stopping at the first failure. A candidate joins when its
     * rotation differs by under 5 degrees, its top sits less than the reference's height below the
     * reference's bottom, the top edges overlap horizontally and neither text check rejects it.
     * Example: reference top 100 and bottom 130, candidate top 150, gap 20 under 30.
     */
    @Override
    protected List<ARPictureItem> getSubItem(List<ARPictureItem> list, List<ARPictureItem> newList, int index, ARPictureItem arPictureGroup) {
        List<ARPictureItem> mixList = new ArrayList<>(list.size());
        for (int j = index + 1; j < list.size(); j++) {
            ARPictureItem arPictureItem = list.get(j);
            int height = arPictureGroup.getHeight();
            int bottom = arPictureGroup.leftBottomPoint.y;
            int top = arPictureItem.leftTopPoint.y;
            int distance = top - bottom;
            if (Math.abs(arPictureGroup.getLineRotationDegree() - arPictureItem.getLineRotationDegree()) < 5
                    && distance < height && arPictureItem.leftTopPoint.x < arPictureGroup.rightTopPoint.x
                    && arPictureItem.rightTopPoint.x > arPictureGroup.leftTopPoint.x
                    && !isRegexFilterFailure(arPictureItem.getOriginalText())
                    && !isEndWithSameSymbol(arPictureItem.getOriginalText())
            ) {
                addIfNoExist(mixList, arPictureGroup);
                addIfNoExist(mixList, arPictureItem);
                addIfNoExist(newList, arPictureGroup);
                addIfNoExist(newList, arPictureItem);
                arPictureGroup = arPictureItem;

                continue;
            } else {
                break;
            }
        }
        return mixList;
    }

    /**
     * True for empty text or text starting with any of three fixed prefixes.
     */
    private boolean isContainBreakPrefix(String calculateText) {
        if (TextUtils.isEmpty(calculateText)){
            return true;
        }
        if(calculateText.startsWith("ヘルア")||calculateText.startsWith("Aルプ")
                ||calculateText.startsWith("利用規約")){
            return true;
        }
        return false;
    }
}
