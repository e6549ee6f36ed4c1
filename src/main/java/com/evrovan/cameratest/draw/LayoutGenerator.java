/*
 * Builds a text Layout for a width and text size by trying line strategies in a fixed order,
 * single-line before multi-line. It returns the first non-null layout a strategy produces, or null
 * when none does.
 */
package com.evrovan.cameratest.draw;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evrovan.cameratest.strategy.LineStrategy;
import com.evrovan.cameratest.strategy.MutiLineStrategy;
import com.evrovan.cameratest.strategy.SingLineStrategy;

import java.util.ArrayList;
import java.util.List;

class LayoutGenerator {

    private static final List<LineStrategy> lineList;

    static {
        lineList = new ArrayList<>(4);
        lineList.add(new SingLineStrategy());
        lineList.add(new MutiLineStrategy());
    }

    public Layout generateLayout(TextPaint mTextPaint, String text, int width, float height) {

        // The caller's paint is resized in place before the base StaticLayout, which has no extra
        // spacing or padding, is measured with it.
        mTextPaint.setTextSize(height);

        StaticLayout layout = new StaticLayout(text, mTextPaint, width,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        for (int i = 0; i < lineList.size(); i++) {
            LineStrategy strategy = lineList.get(i);
            Layout strategyLayout = strategy.buildLayout(layout, mTextPaint, text, width, height);
            if (strategyLayout != null) {
                return strategyLayout;
            }
        }


        return null;
    }
}
