package com.evrovan.cameratest.strategy;

import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evrovan.cameratest.util.StringUtils;

/**
 * Single line layout strategy for text without Chinese characters.
 */
public class SingLineStrategy implements LineStrategy {
    /**
     * Builds a single line layout, padding characters with spaces to fill the width.
     * @param text text
     * @param boundW view width
     * @param boundH view height
     * @return  {@see StaticLayout}, or null if not applicable
     */
    @Override
    @Nullable
    public Layout buildLayout(StaticLayout preLayout, TextPaint TextPaint, String text, final int boundW, final float boundH) {
        StaticLayout layout;
        int lineNum = preLayout.getLineCount();
        boolean isChn = StringUtils.isContainChinese(text);
        // Applies only to one-line text with no Chinese characters. Otherwise it returns null so
        // that another strategy can be tried.
        if (!(lineNum == 1 && !isChn)) return null;
        StaticLayout temLayout;

        String fixSpaceStr = text;
        float mTextOneWidth = new StaticLayout(text, TextPaint,(int)TextPaint.measureText(text),Layout.Alignment.ALIGN_NORMAL, 1f, 0, false).getWidth();
        //spare width when the text is narrower than the bound
        float mClampGap = boundW - mTextOneWidth;
        float mClampGapNum = 0;
        if (mClampGap > 0) {
            //number of spaces to insert, at most 30
            mClampGapNum = mClampGap / TextPaint.measureText(" ");
            if (mClampGapNum > 30.0F) mClampGapNum = 30.0F;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                sb.append(text.charAt(i));
                if (i < mClampGapNum){
                    sb.append(' ');
                }
            }
            fixSpaceStr =  sb.toString();
        }
        layout = new StaticLayout(fixSpaceStr, TextPaint,boundW, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
        // Shrinks the paint by 2 per pass until the padded text fits on one line. The paint keeps
        // the reduced size.
        while (layout.getLineCount() != 1) {
            TextPaint.setTextSize(TextPaint.getTextSize() - 2f);
            temLayout = new StaticLayout(fixSpaceStr, TextPaint,
                boundW, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
            layout = temLayout;
        }
        return layout;
    }
}
