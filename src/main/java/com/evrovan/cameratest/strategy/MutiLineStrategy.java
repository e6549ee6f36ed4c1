/*
 * Fits multi-line text to a target height by changing the passed TextPaint's size in three passes.
 * The first pass shrinks the text until it fits, the second grows it toward the spare height, and
 * the third trims it until it fits again. The paint is changed in place.
 */
package com.evrovan.cameratest.strategy;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Adjusts the text size so the multi-line layout fills the available height.
 */
public class MutiLineStrategy implements LineStrategy {
    @Override
    public Layout buildLayout(StaticLayout staticLayout, TextPaint textPaint, String text, int viewWidth, float scaledViewHeight) {
        // The line count is read once from the incoming layout and used as the divisor in both
        // loops. For one line the divisor is 2, so the size halves instead of staying the same.
        int lineCount = staticLayout.getLineCount();
        while (staticLayout.getHeight() > scaledViewHeight) {
            // For example, with 3 lines and size 30, one pass divides the size to 10.
            textPaint.setTextSize(textPaint.getTextSize() / (lineCount == 1 ? 2 : lineCount));
            staticLayout = new StaticLayout(text, textPaint,viewWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
        }
        float spareHeight = scaledViewHeight - staticLayout.getHeight();
        // The spare height is shared out by the same divisor. For example, 60px spare over 3 lines
        // adds 20 to the size, then the spare height is measured again from the new layout.
        while (staticLayout.getHeight() < scaledViewHeight) {
            textPaint.setTextSize(textPaint.getTextSize() + spareHeight / (lineCount == 1 ? 2 : lineCount));
            staticLayout = new StaticLayout(text, textPaint, viewWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
            spareHeight = scaledViewHeight - staticLayout.getHeight();
        }
        // Growth can overshoot the bound, so the size is trimmed 0.1 at a time until the layout
        // height is at most scaledViewHeight.
        while (staticLayout.getHeight() > scaledViewHeight) {
            textPaint.setTextSize(textPaint.getTextSize() - 0.1f);
            staticLayout = new StaticLayout(text, textPaint, viewWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
        }
        return staticLayout;
    }
}
