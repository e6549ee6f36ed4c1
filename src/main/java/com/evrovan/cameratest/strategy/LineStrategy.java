package com.evrovan.cameratest.strategy;

import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Text layout strategy (single line / multi line)
 */
public interface LineStrategy {
    /**
     * Single line {@link SingLineStrategy}
     * Multi line {@link MutiLineStrategy}
     *
     * @param staticLayout {@see StaticLayout}
     * @param textPaint {@see TextPaint}
     * @param textStr result txt
     * @param boundW bound width
     * @param boundH bound height
     * @return built layout, or null if this strategy does not apply
     */
    @Nullable
    Layout buildLayout(final StaticLayout staticLayout, final TextPaint textPaint,String textStr,final int boundW, final float boundH);
}
