/*
 * Stand-in for the Tencent photo SDK's HistogramsStrectchFilter: a levels stretch on the pixels,
 * one mapping for all channels, taking the brightness at the low and high fractions of the image to
 * 0 and 255.
 */
package com.tencent.filter;

public class HistogramsStrectchFilter extends BaseFilter {
    private final float low;
    private final float high;

    public HistogramsStrectchFilter(float low, float high) {
        super(GLSLRender.FILTER_SHADER_NONE);
        this.low = low;
        this.high = high;
    }

    @Override
    protected void apply(int[] px, int width, int height) {
        int[] hist = new int[256];
        for (int p : px) {
            hist[clamp(luminance(p))]++;
        }
        int[] range = FilterAlgorithm.levels(hist, px.length, low, high);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = (p & 0xff000000) | FilterAlgorithm.stretch((p >> 16) & 0xff, range[0], range[1]) << 16
                    | FilterAlgorithm.stretch((p >> 8) & 0xff, range[0], range[1]) << 8
                    | FilterAlgorithm.stretch(p & 0xff, range[0], range[1]);
        }
    }
}
