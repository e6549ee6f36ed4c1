/*
 * Breaks a string into lines that fit given pixel widths for a Paint and records each line as
 * start and stop offsets into the text. prepare must run first: it fills the offset arrays,
 * returns the total text height and sets wasCut when the line limit is reached. splitContent then
 * turns those offsets into strings. Each instance keeps this state between calls, so it serves one
 * layout at a time.
 */
package com.evrovan.photo_online.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SplitLineUtils {
    /**
     * Capacity of the offset arrays; reaching it ends layout.
     */
    private static int MAX_LINES = 256;

    private Paint.FontMetricsInt metrics = null;
    private Paint paint = null;
    private int[] starts = new int[MAX_LINES];
    private int[] stops = new int[MAX_LINES];
    private int lines = 0;
    private int textHeight = 0;
    private Rect bounds = new Rect();
    private String text = null;
    private boolean wasCut = false;
    private List<String> lineContent = new ArrayList<>();

    public SplitLineUtils(final Paint paint) {
        this.metrics = paint.getFontMetricsInt();
        this.paint = paint;
    }

    /**
     * maxLineWidth gives one width per line, and lines past its end reuse the last entry. Leading
     * whitespace on each line is skipped and a newline forces a break. Text containing any Chinese
     * character may break at any character, while other text breaks at the last space. Empty text
     * gives height 0 and no lines.
     */
    public int prepare(final String string, final int[] maxLineWidth) {
        boolean hasChinese = StringUtils.isContainChinese(string);
        this.textHeight = 0;
        this.lines = 0;
        this.text = string;
        this.wasCut = false;
        final String testString = "i";//用单个字符的宽度估算首行最多可容纳的字符数
        this.paint.getTextBounds(testString, 0, testString.length(), this.bounds);
        int start, done, count;
        char ch;
        String tmpString;
        count = string.length();
        if (count > 0) {
            final int lineHeight = -this.metrics.ascent + this.metrics.descent;
            // Because "i" is narrow, this estimate usually overshoots and the loop below shrinks
            // it. It is capped at the text length.
            final int estimated = maxLineWidth[0] / this.bounds.width();
            done = estimated > count ? count : estimated;
            start = 0;
            while (true) {
                // 跳过行首的空白字符
                if (start < count) {
                    ch = string.charAt(start);
                    switch (ch) {
                        case '\r':
                        case '\t':
                        case '\n':
                        case ' ':
                            start++;
                            continue;
                    }
                }
                // done never grows past its value on entry. Each pass measures start to done and
                // stops once that span fits and contains no newline. Otherwise done steps back one
                // character and may move to a break point.
                final int limit = done + 1;
                while (done < limit && done > start) {
                    final int lineBreakIndex = string.indexOf("\n", start);
                    this.paint.getTextBounds(string, start, done, this.bounds);
                    final int stringWidth = getSafeItem(maxLineWidth, this.lines);
                    if (!enterInScope(start, done, lineBreakIndex) && !textBeyondWidth(stringWidth)) {
                        break;
                    }
                    done--;
                    int breakIndex;
                    if (textBeyondWidth(stringWidth)) {
                        breakIndex = string.lastIndexOf(" ", done);
                        if (hasChinese) {
                            breakIndex = done;
                        } else if (breakIndex <= start) {
                            breakIndex = lineBreakIndex;
                        }
                    } else {
                        breakIndex = lineBreakIndex;
                    }

                    // A break strictly inside the span moves done there. For Chinese text
                    // breakIndex equals done, which falls outside the span, so the span just
                    // shrinks by one character per pass.
                    if (enterInScope(start, done, breakIndex)) {
                        ch = string.charAt(done);

                        switch (ch) {
                            case ' ':
                            case '\n':
                                break;
                            default:
                                breakIndex++;
                        }
                        done = breakIndex;
                    }
                }
                if (start >= done) {
                    break;
                }
                // A line ending in a space or newline drops that character from its stop offset.
                // The last line of the text keeps all of its characters.
                if (done < count) {
                    ch = string.charAt(done - 1);
                    switch (ch) {
                        case ' ':
                        case '\n':
                            tmpString = "1";
                            break;
                        default:
                            tmpString = "0";
                    }
                } else {
                    tmpString = "0";
                }
                this.starts[this.lines] = start;
                this.stops[this.lines] = done - Integer.parseInt(tmpString);
                // wasCut is set once 256 lines are stored, even when that line ends the text.
                if (++this.lines >= MAX_LINES) {
                    this.wasCut = true;
                    break;
                }
                // Height is line height per line plus leading between lines. With ascent -30,
                // descent 8, leading 2 and three lines: 38*3 + 2*2 = 118.
                if (this.textHeight > 0) {
                    this.textHeight += this.metrics.leading;
                }
                this.textHeight += lineHeight;
                if (done >= count) {
                    break;
                }
                // The next line starts right after the break and is first tried all the way to the
                // end of the text.
                start = done;
                done = count;
            }
        }
        return this.textHeight;
    }

    private int getSafeItem(int[] widths, int index) {
        return widths[index >= widths.length ? widths.length - 1 : index];
    }

    private boolean textBeyondWidth(int width) {
        return this.bounds.width() > width;
    }

    /**
     * Call this once after each prepare: it decrements the line count to use it as the last index,
     * so a second call loses a line. In a cut layout, the last line loses three characters and
     * gets "..." when it is longer than three. The returned list belongs to this object and is
     * cleared by the next call.
     */
    public List<String> splitContent() {
        lineContent.clear();
        this.lines--;
        String tmpLine;

        for (int i = 0; i <= this.lines; i++) {
            if (this.wasCut && (i == this.lines) && (this.stops[i] - this.starts[i]) > 3) {
                tmpLine = this.text.substring(this.starts[i], this.stops[i] - 3).concat("...");
            } else {
                tmpLine = this.text.substring(this.starts[i], this.stops[i]);
            }
            lineContent.add(tmpLine);
        }
        for (String s : lineContent) {
            Log.i("testLine", s);
        }
        return lineContent;
    }


    public final boolean wasCut() {
        return this.wasCut;
    }

    public List<String> getLineContent() {
        return lineContent;
    }

    public void setLineContent(List<String> lineContent) {
        this.lineContent = lineContent;
    }

    /**
     * The range is half-open, with start included and end excluded. The -1 that indexOf returns
     * for no match is never in range.
     */
    private boolean enterInScope(int start, int end, int index) {
        return index >= start && index < end;
    }
}
