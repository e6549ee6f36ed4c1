/*
 * Merges recognized text lines into paragraph groups using geometry and punctuation. build sorts
 * the items from top to bottom. For each item not yet claimed, it calls getSubItem, which chains
 * the following lines whose height, rotation, vertical gap and right edge fit. A chain of two or
 * more items becomes a group, unless the group's text has no sentence punctuation; in that case
 * its items are released. The caller's list is sorted in place and loses the items of kept groups,
 * so afterwards it holds only the lines left ungrouped.
 */
package com.evrovan.photo_online.algorithm;

import android.text.TextUtils;

import com.evrovan.photo_online.bean.ARPictureGroup;
import com.evrovan.photo_online.bean.ARPictureItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ARGroupBuilder {
    /**
     * Sentence punctuation in ASCII and full-width forms; a group needs at least one of these
     * marks to be kept.
     */
    private static Pattern symbol = Pattern.compile("[,.!?，。！？]");
    /**
     * Matches a list marker at the start of a line: one CJK or Latin letter, or one to three
     * digits, then optional whitespace and a dot, as in "12. " or "a.". A line with such a marker
     * is never appended to a chain.
     */
    private static Pattern listPrefix = Pattern.compile("^((([\u4E00-\u9FA5a-zA-Z])|([0-9]{1,3}))\\s*\\.)");
    //英文的.(如果是.)要求后缀不与单词中文连在一起（减少误判）
    private static Pattern endSymbolSuffix = Pattern.compile("[^\u4E00-\u9FA5a-zA-Z0-9]");
    public List<ARPictureGroup> build(List<ARPictureItem> list){
        Collections.sort(list, comparator);
        List<ARPictureGroup> groupList = new ArrayList<>();
        List<ARPictureItem> usedList = new ArrayList<>();
        for(int i = 0 ;i<list.size();i++){
            ARPictureItem item = list.get(i);
            if(!usedList.contains(item)){
                List<ARPictureItem> subList = getSubItem(list,usedList,i,item);
                if(subList.size()>1){
                    ARPictureGroup group = new ARPictureGroup();
                    group.setItems(subList);
                    // Released items are removed from usedList, so a later head in the loop may
                    // still chain them.
                    if(isShouldBreakGroup(group)){
                        usedList.removeAll(subList);
                    }else {
                        groupList.add(group);
                    }
                }
            }
        }

        // At this point usedList holds only items of kept groups.
        list.removeAll(usedList);
        return groupList;
    }
    /**
     * Protected hook; returns true to discard a group, here whenever its combined original text is
     * empty or has no punctuation.
     */
    protected boolean isShouldBreakGroup(ARPictureGroup group){
        final String originalText = group.getOriginalText();
        return !isHaveSymbol(originalText);
    }

    private boolean isHaveSymbol(String s){
        if(!TextUtils.isEmpty(s)){
            Matcher matcher = symbol.matcher(s);
            if(matcher.find()){
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the chain that starts at seriesHead, or an empty list; it can never hold exactly one
     * item, because items are added in pairs. Each accepted line is also recorded in usedList. A
     * line that passes the row tests but lies far off horizontally (deltaX of at least twice the
     * height) is skipped without ending the chain.
     */
    List<ARPictureItem> getSubItem(List<ARPictureItem> allList,List<ARPictureItem> usedList,int index,ARPictureItem seriesHead){
        List<ARPictureItem> result = new ArrayList<>(allList.size());
        ARPictureItem previousItem =seriesHead;
        for(int i = index+1;i<allList.size();i++){
            ARPictureItem currentItem = allList.get(i);
            final int previousHeight = previousItem.getHeight();
            final int currentHeight = currentItem.getHeight();
            // Gap between the current line's top and the previous line's bottom; it is negative
            // when the lines overlap.
            int deltaY = currentItem.leftTopPoint.y - previousItem.leftBottomPoint.y;
            int deltaX = Math.abs(currentItem.leftTopPoint.x - previousItem.leftTopPoint.x);
            //非负表示左对齐，负表示右对齐
            int rightDeltaX = currentItem.rightTopPoint.x - previousItem.rightTopPoint.x;
            int absRightDeltaX = Math.abs(rightDeltaX);
            double deltaA = Math.abs(previousItem.getLineRotationDegree()-currentItem.getLineRotationDegree());
            boolean isSameHeight = false;
            // Heights count as equal when they differ by less than 40% of the previous height. For
            // example, 50 and 65 qualify, since 15 < 20.
            if(Math.abs(previousHeight-currentHeight)<previousHeight*0.4){
                isSameHeight = true;
            }
            boolean isSameRotate = deltaA<20;
            //判断两行是否属于同一行还是不同行
            if(isSameRotate && isSameHeight && deltaY<previousHeight*0.8f){
                if(deltaX < previousHeight*2){
                    //字号大小倍数
                    int theScale = 5;
                    // Rejects the line only when its right edge is more than five heights further
                    // right; at height 20 that means more than 100 px. A line ending to the left
                    // always passes this test.
                    if(!(rightDeltaX <=0 || absRightDeltaX <= previousHeight*theScale)){
                        break;
                    }
                    if(isRegexFilterFailure(currentItem.getOriginalText())){
                        //逻辑过滤+段落过滤
                        break;
                    }
                    // A line ending in three identical characters that are not letters or digits,
                    // such as "...", ends the chain before it is added.
                    if(isEndWithSameSymbol(currentItem.getOriginalText())){
                        break;
                    }
                    // addIfNoExist stops the previous line from being added again, since it was
                    // added as the current line of the step before.
                    addIfNoExist(result,previousItem);
                    addIfNoExist(result,currentItem);
                    addIfNoExist(usedList,previousItem);
                    addIfNoExist(usedList,currentItem);
                    // Because of the earlier right-edge test, this can only be true for a line
                    // ending far to the left. That line stays in the chain but ends it.
                    if(absRightDeltaX > previousHeight*theScale){
                        //可能有缩进
                        break;
                    }
                    previousItem = currentItem;
                }
            }else{
                break;
            }

        }

        return result;

    }

    /**
     * Returns false for text shorter than three characters; s must not be null.
     */
    boolean isEndWithSameSymbol(String s){
        boolean isEnd = false;
        int len = s.length();
        if(len>=3){
            char lastChar = s.charAt(len-1);
            char tempLastChar = s.charAt(len-2);
            char tempPreTempLastChar = s.charAt(len-3);
            if(lastChar == tempLastChar && lastChar == tempPreTempLastChar){
                Matcher matcher = endSymbolSuffix.matcher(String.valueOf(lastChar));
                if(matcher.find()){
                    isEnd = true;
                }
            }
        }
        return isEnd;
    }

    /**
     * A true result means the text begins with a list marker.
     */
    boolean isRegexFilterFailure(String text){
        Matcher matcher = listPrefix.matcher(text);
        return matcher.find();
    }

    void addIfNoExist(List<ARPictureItem> list,ARPictureItem target){
        if(list.contains(target)){
            return;
        }
        list.add(target);
    }

    /**
     * Orders items by top y only. Items with equal y compare as 0 and keep their input order,
     * because Collections.sort is stable.
     */
    private Comparator<ARPictureItem> comparator  = new Comparator<ARPictureItem>() {
        @Override
        public int compare(ARPictureItem item1, final ARPictureItem item2) {
            if(item1.equals(item2)){
                return 0;
            }
            return Integer.compare(item1.leftTopPoint.y, item2.leftTopPoint.y);
        }
    };
}
