/*
 * Stand-in for the native text-line tracker of com.evrovan.ocr.OcrDetect (libOcrTFDetect): a
 * Robolectric shadow. resetTrack keeps the given line boxes and the frame; updateTrack estimates
 * how far the new frame has shifted from that frame (by matching the row and column brightness
 * profiles) and returns the boxes moved by it, or "not tracked" when the scene changed, or "skip"
 * for a frame without contrast. Detection with crop is not stood in for (no caller).
 */
package standin;

import com.evrovan.ocr.OcrDetect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OcrDetect.class)
public class ShadowOcrDetect {
    private static final int RANGE = 96;
    private int[][] boxes;
    private int[] refRows;
    private int[] refColumns;

    @Implementation
    protected static void __staticInitializer__() {
        // no native libraries to load
    }

    @Implementation
    protected long nativeCreate() {
        return 1;
    }

    @Implementation
    protected void nativeInit(long ocr, int frameWidth, int frameHeight, int paramId) {
    }

    @Implementation
    protected void nativeInitFile(long ocr, int frameWidth, int frameHeight, int paramId, String param, String bin) {
    }

    @Implementation
    protected void nativeIsDebug(int debug) {
    }

    @Implementation
    protected void nativeRelease(long ocr) {
        boxes = null;
    }

    @Implementation
    protected void nativeResetTrack(long ocr, byte[] rgb, short width, short height, int[][] coordinates) {
        boxes = null;
        if (coordinates != null && coordinates.length > 0) {
            boxes = new int[coordinates.length][];
            for (int i = 0; i < coordinates.length; i++) {
                boxes[i] = coordinates[i].clone();
            }
            refRows = profile(rgb, width, height, true);
            refColumns = profile(rgb, width, height, false);
        }
    }

    @Implementation
    protected Object nativeUpdateTrack(long ocr, byte[] rgb, short width, short height) {
        OcrDetect.OcrDetectRes result = new OcrDetect.OcrDetectRes();
        int[] rows = profile(rgb, width, height, true);
        int[] columns = profile(rgb, width, height, false);
        if (spread(rows) + spread(columns) < 2) {
            result.isSkip = true;
            return result;
        }
        if (boxes == null || rows.length != refRows.length || columns.length != refColumns.length) {
            return result;
        }
        int dx = shift(refColumns, columns);
        int dy = shift(refRows, rows);
        if (dx == Integer.MIN_VALUE || dy == Integer.MIN_VALUE) {
            return result;
        }
        result.isTracked = true;
        result.textLineNative = new OcrDetect.TextLineNative[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            OcrDetect.TextLineNative line = new OcrDetect.TextLineNative();
            line.id = i;
            line.keep = true;
            line.coordinates = new int[8];
            for (int k = 0; k < 8; k++) {
                line.coordinates[k] = boxes[i][k] + (k % 2 == 0 ? dx : dy);
            }
            line.width = line.coordinates[2] - line.coordinates[0];
            line.height = line.coordinates[5] - line.coordinates[1];
            result.textLineNative[i] = line;
        }
        return result;
    }

    /** Mean brightness of each row (or column) of an RGB frame. */
    private static int[] profile(byte[] rgb, int width, int height, boolean rows) {
        int[] sums = new int[rows ? height : width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 3;
                sums[rows ? y : x] += ((rgb[p] & 0xFF) + (rgb[p + 1] & 0xFF) + (rgb[p + 2] & 0xFF)) / 3;
            }
        }
        for (int i = 0; i < sums.length; i++) {
            sums[i] /= rows ? width : height;
        }
        return sums;
    }

    private static int spread(int[] values) {
        int min = 255, max = 0;
        for (int v : values) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return max - min;
    }

    /** The offset d at which current[i + d] best matches reference[i]; MIN_VALUE when none matches well. */
    private static int shift(int[] reference, int[] current) {
        int best = Integer.MIN_VALUE;
        double bestError = Double.MAX_VALUE;
        for (int d = -Math.min(RANGE, reference.length / 2); d <= Math.min(RANGE, reference.length / 2); d++) {
            long error = 0;
            int n = 0;
            for (int i = Math.max(0, -d); i < reference.length && i + d < current.length; i++) {
                error += Math.abs(reference[i] - current[i + d]);
                n++;
            }
            if (n > 0 && (double) error / n < bestError) {
                bestError = (double) error / n;
                best = d;
            }
        }
        return bestError <= Math.max(1, spread(reference) / 8.0) ? best : Integer.MIN_VALUE;
    }
}
