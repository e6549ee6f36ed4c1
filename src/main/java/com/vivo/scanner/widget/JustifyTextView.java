/*
 * Draws its text itself, line by line, without TextView's own drawing, and stretches each wrapped
 * line to the full view width by spacing its characters evenly. Line breaks come from the
 * TextView's Layout. Lines that end with a newline and the last line are drawn unstretched. A
 * leading two-space indent is drawn as is and kept out of the stretch.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {
    private int lineY = 0;
    private int viewWidth;
    private TextPaint textPaint;

    public JustifyTextView(Context context) {
        super(context);

        initPaint();
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
    }

    private void initPaint() {
        // Uses the TextView's own paint so size and typeface match; the color is copied once,
        // here.
        textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        lineY = 0;
        viewWidth = getMeasuredWidth();

        // The first baseline sits one text size below the top and each later line one
        // getLineHeight further down; padding is not added.
        lineY += getTextSize();

        String text = getText().toString();
        Layout layout = getLayout();

        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++ ) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);

            String line = text.substring(lineStart, lineEnd);
            // A line ending in a newline closes a paragraph and is not stretched; an empty line
            // also takes the plain branch.
            if (endsWithoutNewline(line)) {
                if (i == lineCount - 1) {
                    canvas.drawText(line, 0, lineY, textPaint);
                } else {
                    float lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, textPaint);
                    drawJustifiedLine(canvas, line, lineWidth);
                }
            } else {
                canvas.drawText(line, 0, lineY, textPaint);
            }
            lineY += getLineHeight();
        }
    }

    private void drawJustifiedLine(Canvas canvas, String line, float lineWidth) {
        float r = 0f;
        String blank = "  ";
        if (startsWithIndent(line)) {
            canvas.drawText(blank, 0, lineY, textPaint);

            r += StaticLayout.getDesiredWidth(blank, textPaint);
            line = line.substring(2);
        }

        // lineWidth is the natural width of the whole line, indent included, and the spare width
        // is split among the gaps, e.g. a 300 px view, a 280 px line and 11 characters give a 2 px
        // gap.
        float gapWidth = (viewWidth - lineWidth) / (line.length() - 1);
        for (int i = 0; i < line.length(); i++) {
            String word = String.valueOf(line.charAt(i));

            float wordWidth = StaticLayout.getDesiredWidth(word, textPaint);
            canvas.drawText(word, r, lineY, textPaint);

            r += wordWidth + gapWidth;
        }
    }

    private boolean startsWithIndent(String line) {
        // Requiring more than 3 characters leaves at least 2 after the indent is stripped, so the
        // gap divisor stays at least 1.
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    private boolean endsWithoutNewline(String text) {
        if (text.length() == 0) {
            return false;
        }
        return text.charAt(text.length() - 1) != '\n';
    }
}
