/*
 * Stand-in for the Tencent photo SDK's HDRHSVFilter, of which only its channel stretch stage is
 * used: each colour channel's spread around its mean is widened by magnitude percent.
 */
package com.tencent.filter;

public class HDRHSVFilter {

    public static class ChannelStretchFilter extends BaseFilter {
        private float magnitude;

        public ChannelStretchFilter(float scale) {
            super(GLSLRender.FILTER_SHADER_NONE);
            scaleFact = scale;
        }

        public void updateparam(float magnitude) {
            this.magnitude = magnitude;
        }

        @Override
        protected void apply(int[] px, int width, int height) {
            float factor = 1 + magnitude / 100f;
            for (int shift = 0; shift <= 16; shift += 8) {
                long sum = 0;
                for (int p : px) {
                    sum += (p >> shift) & 0xff;
                }
                float mean = px.length == 0 ? 0 : sum / (float) px.length;
                for (int i = 0; i < px.length; i++) {
                    int v = clamp(mean + (((px[i] >> shift) & 0xff) - mean) * factor);
                    px[i] = (px[i] & ~(0xff << shift)) | (v << shift);
                }
            }
        }
    }
}
