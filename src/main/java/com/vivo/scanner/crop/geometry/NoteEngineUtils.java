/*
 * Wraps a native document engine: detectRegion finds a document's four corners in a bitmap and
 * clamps them inside the image, and rectifyBitmap warps a bitmap to a four-point quadrilateral,
 * copying the native pixel bytes into a new ARGB_8888 bitmap. The two point helpers build
 * four-corner arrays in the same order the rest of the file uses: index 0 top-left, 1 top-right, 2
 * bottom-right, 3 bottom-left. The native library is loaded in the static initializer, so it is
 * loaded before any method here calls into it.
 */
package com.vivo.scanner.crop.geometry;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.widget.ImageView;

import com.arcsoft.noteengine.DetectRegion;
import com.arcsoft.noteengine.NoteEngineLibrary;
import com.arcsoft.noteengine.RectifiedBitmap;

import java.nio.ByteBuffer;

public class NoteEngineUtils {
    static {
        // Runs once, when the class is first initialized, before any of its static methods
        // execute.
        System.loadLibrary("NoteEngineLibrary");
    }

    /**
     * For images 10 pixels or smaller on either side, such as 10x400, the native detector is never
     * called and -1 is returned. Otherwise the native result code is returned and region is left
     * clamped to [0, width] x [0, height].
     */
    public static int detectRegion(Bitmap src, DetectRegion region) {
        int ret = -1;
        int width = src.getWidth();
        int height = src.getHeight();
        if (width > 10 && height > 10) {
            ret = NoteEngineLibrary.detectDocumentRegion(src, width, height, region);
            // Clamping runs whatever ret reports, so after this branch region's corners always lie
            // within the image bounds.
            clampRegion(width, height, region);
        }
        return ret;
    }

    /**
     * Needs at least four points. They reach the native call in the order 0, 3, 2, 1, which
     * reverses the corner order after the first. Returns null when the native call yields no
     * bytes.
     */
    public static Bitmap rectifyBitmap(Bitmap bitmap, Point[] points) {
        RectifiedBitmap rectifiedBitmap = new RectifiedBitmap();
        byte[] result = NoteEngineLibrary.reviseImageWithPoint(bitmap, bitmap.getWidth(),
                bitmap.getHeight(), rectifiedBitmap, points[0].x, points[0].y, points[3].x, points[3].y,
                points[2].x, points[2].y, points[1].x, points[1].y);
        if (result != null && result.length > 0) {
            // The output size comes from rectifiedBitmap as filled by the native call.
            // copyPixelsFromBuffer needs width*height*4 bytes for ARGB_8888, so 400x300 needs
            // 480000 bytes.
            Bitmap correctedBitmap = Bitmap.createBitmap(rectifiedBitmap.getWidth(),
                    rectifiedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            correctedBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(result));
            return correctedBitmap;
        } else {
            return null;
        }
    }

    /**
     * Pins each of the eight coordinates to [0, width] or [0, height]. With width 800, an x of -12
     * becomes 0 and 805 becomes 800. The upper bound is the size itself, not size minus one.
     */
    private static void clampRegion(int width, int height, DetectRegion region) {
        // clamp top left
        region.setLeftTopX(Math.min(width, Math.max(0, region.getLeftTopX())));
        region.setLeftTopY(Math.min(height, Math.max(0, region.getLeftTopY())));
        // clamp bottom left
        region.setLeftBottomX(Math.min(width, Math.max(0, region.getLeftBottomX())));
        region.setLeftBottomY(Math.min(height, Math.max(0, region.getLeftBottomY())));
        // clamp bottom right
        region.setRightBottomX(Math.min(width, Math.max(0, region.getRightBottomX())));
        region.setRightBottomY(Math.min(height, Math.max(0, region.getRightBottomY())));
        // clamp top right
        region.setRightTopX(Math.min(width, Math.max(0, region.getRightTopX())));
        region.setRightTopY(Math.min(height, Math.max(0, region.getRightTopY())));
    }

    /**
     * Builds the full-image quad for a w by h bitmap: (0,0), (w,0), (w,h), (0,h). The zero points
     * from the constructor are overwritten field by field.
     */
    public static Point[] createRectPoints(int w, int h) {
        Point[] points = new Point[]{new Point(0, 0), new Point(0, 0), new Point(0, 0), new Point(0, 0)};
        points[0].x = 0;
        points[0].y = 0;
        points[1].x = w;
        points[1].y = 0;
        points[2].x = w;
        points[2].y = h;
        points[3].x = 0;
        points[3].y = h;
        return points;
    }

    /**
     * Accepts two input forms. A float[] holds left, top, right, bottom as fractions of the bitmap
     * size, giving an axis-aligned rectangle in bitmap pixels; 0.1 on a 1000-wide bitmap gives x
     * 100. A DetectRegion holds pixel corners that are multiplied only by the scale entries of the
     * view's image matrix. Any other type, including null, yields four (0,0) points.
     */
    public static Point[] toViewPoints(ImageView imageView, Object regionData, int bitmapWidth, int bitmapHeight) {
        Point[] points = new Point[]{new Point(0, 0), new Point(0, 0), new Point(0, 0), new Point(0, 0)};
        if (regionData instanceof float[]) {
            float[] region = (float[]) regionData;
            float left = region[0] * bitmapWidth;
            float top = region[1] * bitmapHeight;
            float right = region[2] * bitmapWidth;
            float bottom = region[3] * bitmapHeight;
            // The int casts truncate toward zero, so 99.9 becomes 99.
            points[0].set((int) left, (int) top);
            points[1].set((int) right, (int) top);
            points[2].set((int) right, (int) bottom);
            points[3].set((int) left, (int) bottom);
        } else if (regionData instanceof DetectRegion) {
            float[] matrixValue = new float[9];
            Matrix matrix = imageView.getImageMatrix();
            matrix.getValues(matrixValue);
            float scaleX = matrixValue[Matrix.MSCALE_X];
            float scaleY = matrixValue[Matrix.MSCALE_Y];
            DetectRegion region = (DetectRegion) regionData;
            points[3].x = (int) (region.getLeftBottomX() * scaleX);
            points[3].y = (int) (region.getLeftBottomY() * scaleY);
            points[2].x = (int) (region.getRightBottomX() * scaleX);
            points[2].y = (int) (region.getRightBottomY() * scaleY);
            points[1].x = (int) (region.getRightTopX() * scaleX);
            points[1].y = (int) (region.getRightTopY() * scaleY);
            points[0].x = (int) (region.getLeftTopX() * scaleX);
            points[0].y = (int) (region.getLeftTopY() * scaleY);
        }
        return points;
    }
}
