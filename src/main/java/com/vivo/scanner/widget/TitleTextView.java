/*
 * TextView whose measured width follows a positive layout width exactly, whatever the parent's
 * width constraint.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class TitleTextView extends TextView {

    public TitleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = widthMeasureSpec;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Only positive widths qualify, so MATCH_PARENT and WRAP_CONTENT, which are negative
        // constants, keep the parent's spec; a width of 300 against a parent offering at most 200
        // still measures 300.
        if (layoutParams.width > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightMeasureSpec);
    }

}
