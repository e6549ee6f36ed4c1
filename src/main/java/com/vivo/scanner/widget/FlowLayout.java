/*
 * Lays children out left to right and wraps to a new row when the next child, with its margins,
 * would pass the available width. onMeasure runs this wrap rule to size the view from the widest
 * row and the summed row heights. onLayout repeats the rule against the final width, groups
 * children into rows and places each row below the previous one. Layout params are LinearLayout
 * ones, whose margins both passes read.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vivo.scanner.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends LinearLayout {
    /**
     * Working lists rebuilt on every onLayout; they carry nothing between passes.
     */
    private List<View> currentRow = new ArrayList<View>();
    private List<List<View>> rows = new ArrayList<List<View>>();
    private List<Integer> rowHeights = new ArrayList<Integer>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * A child given these params is measured to the full width and so fills a row by itself.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children as a LinearLayout; they are measured again below with
        // measureChild before their sizes are read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        int screenHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        Logger.error("FlowLayout", screenWidth+","+screenHeight);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int maxCount = getChildCount();
        for (int i = 0; i < maxCount; i++) {
            View child = getChildAt(i);

            // The cast relies on LinearLayout.LayoutParams, which generateLayoutParams supplies
            // and which extends MarginLayoutParams.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // With width 300 and children 120, 120 and 100 wide including margins, the third child
            // overflows 240 and starts a second row; width ends at 240 and height is the first
            // row's tallest plus the second row's height.
            if (lineWidth + childWidth > screenWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;

                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // The last child's row is never closed by an overflow, so it is added here; with no
            // children, width and height stay 0.
            if (i == maxCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        // An EXACTLY spec keeps its size; AT_MOST or UNSPECIFIED take the wrapped extent.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? screenWidth : width, (heightMode == MeasureSpec.EXACTLY) ? screenHeight : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();

        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        currentRow.clear();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // If the first child alone is wider than the view, an empty zero-height row is stored
            // before it and takes no space.
            if (childWidth + lp.leftMargin + lp.rightMargin + lineWidth > width) {
                rowHeights.add(lineHeight);
                rows.add(currentRow);

                currentRow = new ArrayList<View>();
                lineWidth = 0;
                lineHeight = 0;
            }

            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            currentRow.add(child);
        }

        // Closes the last row, which the loop never closes itself.
        rowHeights.add(lineHeight);
        rows.add(currentRow);

        int maxRow = rows.size();
        int left = 0;
        int top = 0;
        for (int j = 0; j < maxRow; j++) {
            currentRow = rows.get(j);
            lineHeight = rowHeights.get(j);

            left = 0;
            for (int i = 0; i < currentRow.size(); i++) {
                View child = currentRow.get(i);
                // GONE children still counted toward row breaks above; they are skipped only when
                // placed.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

                // Rows start at left 0 and top 0 of this view, and each child is offset by its own
                // left and top margins within its row.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }

            top += lineHeight;
        }
    }
}
