/*
 * Stand-in for the arcsoft note engine (libNoteEngineLibrary, outside native code, not served), in
 * plain Java. Detection: the region that stands out from the image's border (a page on a darker
 * desk, or the printed part of a plain sheet), its corners taken as the extreme points along the
 * two diagonals; nothing standing out leaves the whole image and fails. Rectification: the
 * quadrilateral is mapped onto an upright rectangle with Matrix.setPolyToPoly.
 */
package com.arcsoft.noteengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.nio.ByteBuffer;

public final class NoteEngineLibrary {
    /** Luminance difference from the border that counts as standing out. */
    private static final int CONTRAST = 48;

    private NoteEngineLibrary() {
    }

    /** Returns 0 and the corners of the region found, or -1 with the whole image as the region. */
    public static int detectDocumentRegion(Bitmap src, int width, int height, DetectRegion region) {
        setRegion(region, 0, 0, width, 0, width, height, 0, height);
        int step = Math.max(1, Math.min(width, height) / 200);
        int cols = (width - 1) / step + 1;
        int rows = (height - 1) / step + 1;
        int[] lum = new int[cols * rows];
        long borderSum = 0;
        int borderCount = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int p = src.getPixel(c * step, r * step);
                int l = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                lum[r * cols + c] = l;
                if (r == 0 || c == 0 || r == rows - 1 || c == cols - 1) {
                    borderSum += l;
                    borderCount++;
                }
            }
        }
        int border = (int) (borderSum / Math.max(1, borderCount));
        int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE, minDiff = Integer.MAX_VALUE, maxDiff = Integer.MIN_VALUE;
        int[] tl = null, br = null, tr = null, bl = null;
        int found = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (Math.abs(lum[r * cols + c] - border) < CONTRAST) {
                    continue;
                }
                found++;
                int x = c * step, y = r * step;
                if (x + y < minSum) { minSum = x + y; tl = new int[]{x, y}; }
                if (x + y > maxSum) { maxSum = x + y; br = new int[]{x, y}; }
                if (x - y > maxDiff) { maxDiff = x - y; tr = new int[]{x, y}; }
                if (x - y < minDiff) { minDiff = x - y; bl = new int[]{x, y}; }
            }
        }
        // a few scattered pixels are noise, not a document
        if (found < 16) {
            return -1;
        }
        // a small margin around what was found, so that edge strokes are kept
        int m = Math.max(2, Math.min(width, height) / 100);
        setRegion(region, Math.max(0, tl[0] - m), Math.max(0, tl[1] - m), Math.min(width, tr[0] + m), Math.max(0, tr[1] - m),
                Math.min(width, br[0] + m), Math.min(height, br[1] + m), Math.max(0, bl[0] - m), Math.min(height, bl[1] + m));
        return 0;
    }

    /**
     * Maps the quadrilateral (left top, left bottom, right bottom, right top) of bitmap onto an
     * upright rectangle as long as its longer opposite sides. Returns that image's ARGB_8888
     * pixel bytes and puts its size into out, or null when the quadrilateral is degenerate.
     */
    public static byte[] reviseImageWithPoint(Bitmap bitmap, int width, int height, RectifiedBitmap out,
            int ltX, int ltY, int lbX, int lbY, int rbX, int rbY, int rtX, int rtY) {
        int w = (int) Math.round(Math.max(Math.hypot(rtX - ltX, rtY - ltY), Math.hypot(rbX - lbX, rbY - lbY)));
        int h = (int) Math.round(Math.max(Math.hypot(lbX - ltX, lbY - ltY), Math.hypot(rbX - rtX, rbY - rtY)));
        Matrix matrix = new Matrix();
        if (w < 2 || h < 2 || !matrix.setPolyToPoly(new float[]{ltX, ltY, rtX, rtY, rbX, rbY, lbX, lbY}, 0,
                new float[]{0, 0, w, 0, w, h, 0, h}, 0, 4)) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        ByteBuffer bytes = ByteBuffer.allocate(w * h * 4);
        result.copyPixelsToBuffer(bytes);
        result.recycle();
        out.width = w;
        out.height = h;
        return bytes.array();
    }

    private static void setRegion(DetectRegion region, int ltX, int ltY, int rtX, int rtY, int rbX, int rbY, int lbX, int lbY) {
        region.setLeftTopX(ltX);
        region.setLeftTopY(ltY);
        region.setRightTopX(rtX);
        region.setRightTopY(rtY);
        region.setRightBottomX(rbX);
        region.setRightBottomY(rbY);
        region.setLeftBottomX(lbX);
        region.setLeftBottomY(lbY);
    }
}
