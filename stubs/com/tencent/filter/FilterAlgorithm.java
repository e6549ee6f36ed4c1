/*
 * Stand-in for the Tencent photo SDK's native FilterAlgorithm: the auto-tone done plainly on the
 * pixels, each colour channel stretched so that its darkest and brightest 0.5% reach 0 and 255.
 */
package com.tencent.filter;

public class FilterAlgorithm {
    private static final float CLIP = 0.005f;

    public static void nativeImageAutoTone(QImage image) {
        int[] px = image.pixels();
        for (int shift = 0; shift <= 16; shift += 8) {
            int[] hist = new int[256];
            for (int p : px) {
                hist[(p >> shift) & 0xff]++;
            }
            int[] range = levels(hist, px.length, CLIP, 1 - CLIP);
            for (int i = 0; i < px.length; i++) {
                int v = stretch((px[i] >> shift) & 0xff, range[0], range[1]);
                px[i] = (px[i] & ~(0xff << shift)) | (v << shift);
            }
        }
    }

    /** The values below which the fractions low and high of a histogram of count values lie. */
    static int[] levels(int[] hist, int count, float low, float high) {
        int lo = -1, hi = 255, seen = 0;
        for (int v = 0; v < 256; v++) {
            seen += hist[v];
            if (lo < 0 && seen > count * low) {
                lo = v;
            }
            if (seen >= count * high) {
                hi = v;
                break;
            }
        }
        return new int[] {Math.max(lo, 0), hi};
    }

    static int stretch(int v, int lo, int hi) {
        if (hi <= lo) {
            return v;
        }
        return Math.max(0, Math.min(255, (v - lo) * 255 / (hi - lo)));
    }
}
