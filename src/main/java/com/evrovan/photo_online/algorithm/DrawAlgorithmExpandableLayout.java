/*
 * Lets a text frame grow when its text would otherwise be sized below MINIMUM_TEXT_SIZE.
 * amendDrawWidth first widens the area up to the border or the nearest frame to the right. If that
 * is still not enough, it raises the height up to the border or the nearest frame below.
 * getMaxWidth and getMaxHeight look for neighbours among the other containers: frames that share
 * the frame's row or column band but do not overlap it. initConfig re-fits the paint after each
 * enlargement.
 */
package com.evrovan.photo_online.algorithm;

import android.graphics.Rect;
import android.text.TextPaint;

import com.evrovan.photo_online.bean.ARFrameContainer;

import java.util.List;

//仅作两层可扩容管理
public class DrawAlgorithmExpandableLayout extends DrawAlgorithmStaticLayout {
    public DrawAlgorithmExpandableLayout(Rect rect, List<? extends ARFrameContainer> containerList) {

    }

    /**
     * Returns the width to draw with: currentDrawWidth when the paint already meets the minimum
     * size, otherwise the width available to the right.
     */
    @Override
    public int amendDrawWidth(TextPaint paint, int currentDrawWidth, int currentDrawHeight, ARFrameContainer frameContainer) {
        final float textSize = paint.getTextSize();
        if (textSize < MINIMUM_TEXT_SIZE) {
            int maxWidth = getMaxWidth(frameContainer, mBorderRect, mFrameContainers);
            initConfig(text, paint, maxWidth, currentDrawHeight, MINIMUM_TEXT_SIZE, frameContainer);
            // Height is tried only when widening alone still leaves the size below the minimum.
            if (paint.getTextSize() < MINIMUM_TEXT_SIZE) {
                int maxHeight = currentDrawHeight;
                // Height grows only if the text at minimum size and the new width needs more than
                // currentDrawHeight; Math.max keeps it from shrinking below the current height.
                if (maxHeight < getStaticLayoutHeight(getText(), paint, maxWidth, MINIMUM_TEXT_SIZE)) {
                    int allowHeight = getMaxHeight(frameContainer, mBorderRect, mFrameContainers);
                    maxHeight = Math.max(maxHeight, allowHeight);

                }
                initConfig(text, paint, maxWidth, maxHeight, MINIMUM_TEXT_SIZE, frameContainer);
            }
            return maxWidth;
        } else {
            return currentDrawWidth;
        }
    }

    /**
     * Returns the space from frame.top down to the border bottom, or to the nearest top of a
     * separate frame below that shares some horizontal span. For example, top 100, border bottom
     * 800 and a frame below at top 300 give 200.
     */
    private int getMaxHeight(ARFrameContainer frameContainer, Rect mBorderRect, List<? extends ARFrameContainer> mFrameContainers) {
        Rect frame = frameContainer.getFrame();
        //默认可以扩充到最高
        int maxHeight = mBorderRect.bottom;
        // With a single container there are no neighbours, so only the border limits the height.
        if (mFrameContainers.size() > 1) {
            for (ARFrameContainer container : mFrameContainers) {
                Rect temp = container.getFrame();
                if (container != frameContainer) {
                    //don't overlap
                    if (!Rect.intersects(frame, temp)) {
                        //寻找temp恰好在frame的下方
                        if (temp.top < frame.bottom) {
                            // Frames that start above this frame's bottom cannot be below it.
                            continue;
                        }
                        // The probe runs from the frame's top to one pixel inside temp, so
                        // intersect succeeds only when temp overlaps the frame's horizontal span.
                        Rect ut = new Rect(frame.left, frame.top, frame.right, temp.top + 1);
                        if (ut.intersect(temp)) {
                            maxHeight = Math.min(temp.top, maxHeight);
                        }
                    }
                }
            }
        }
        return maxHeight - frame.top;

    }

    /**
     * Returns the space from frame.left to the border right, or to the nearest left of a separate
     * frame to the right in the same row. For example, left 50, border right 1000 and a frame at
     * left 600 give 550.
     */
    private int getMaxWidth(ARFrameContainer frameContainer, Rect mBorderRect, List<? extends ARFrameContainer> mFrameContainers) {
        Rect frame = frameContainer.getFrame();
        //默认可以扩充到最右
        int maxWidth = mBorderRect.right;
        if (mFrameContainers.size() > 1) {
            for (ARFrameContainer container : mFrameContainers) {
                Rect temp = container.getFrame();
                if (container != frameContainer) {
                    //don't overlap
                    if (!Rect.intersects(frame, temp)) {
                        //寻找temp恰好在frame的右侧
                        if (temp.left < frame.right) {
                            continue;
                        }
                        // The probe runs one pixel into temp, so intersect succeeds only when temp
                        // overlaps the frame's vertical span.
                        Rect ut = new Rect(frame.left, frame.top, temp.left + 1, frame.bottom);
                        if (ut.intersect(temp)) {
                            maxWidth = Math.min(temp.left, maxWidth);
                        }
                    }
                }
            }
        }
        return maxWidth - frame.left;
    }
}
