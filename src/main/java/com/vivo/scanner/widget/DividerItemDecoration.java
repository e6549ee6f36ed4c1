/*
 * Draws a divider strip after each visible RecyclerView child and reserves space for it. The
 * constructors fix the orientation and read the theme's list divider drawable, and the
 * four-argument form also sets the strip size and a solid fill paint. onDraw picks one draw method
 * by orientation. Each draw method fills a strip dividerSize pixels thick across the parent's
 * padded extent, using the drawable, the paint, or both when both exist, with the paint drawn on
 * top.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Attribute set resolved against the context theme; index 0 of the resulting TypedArray is the
     * listDivider drawable.
     */
    private static final int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * May be null when the theme defines no list divider; the draw loops then skip it.
     */
    private Drawable divider;
    private Paint dividerPaint;
    /**
     * Strip thickness in pixels; stays 2 unless the four-argument constructor replaces it.
     */
    private int dividerSize = 2;
    private int orientation;

    /**
     * 需要一个线性的方向（HORIZONTAL或VERTICAL）
     *
     * @param context context
     * @param orientation RecyclerView.VERTICAL / RecyclerView.HORIZONTAL
     */
    public DividerItemDecoration(Context context, int orientation) {
        // Any value other than the two RecyclerView orientation constants is rejected here, so the
        // else branch in onDraw only ever means HORIZONTAL.
        if (orientation != RecyclerView.VERTICAL && orientation != RecyclerView.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        TypedArray dividerArray = context.obtainStyledAttributes(DIVIDER_ATTRS);
        divider = dividerArray.getDrawable(0);
        dividerArray.recycle();
    }

    /**
     * @param context context
     * @param orientation 分隔器放置在item的底部或者右边
     * @param size 分隔器尺寸,px
     * @param color 分隔器颜色
     */
    public DividerItemDecoration(Context context, int orientation, int size, int color) {
        // Chaining first keeps the orientation check and the theme drawable, so a themed drawable
        // and this paint can both be drawn.
        this(context, orientation);
        this.dividerSize = size;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 在item帧之间的距离，即outRect
     *
     * @param outRect outRect
     * @param view view
     * @param parent parent
     * @param state state
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom offset is set, for both orientations, so each item gets dividerSize
        // pixels of space below it.
        outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // VERTICAL routes to drawVertical and HORIZONTAL to drawHorizontal; each method notes
        // where its strip lands.
        if (orientation == RecyclerView.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The strip starts just past the child's bottom margin: a child bottom of 100 with
            // margin 4 and size 2 gives top 104 and bottom 106.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerSize;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }

        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Mirrors the vertical case on the x axis: a right edge of 100 plus a right margin of
            // 4 gives left 104 and, with size 2, right 106.
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
