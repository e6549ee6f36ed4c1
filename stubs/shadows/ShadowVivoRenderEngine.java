/*
 * Stand-in for the native library libvivorenderengine behind com.vivo.gpurender.VivoRenderEngine
 * (a GL blur renderer; not rebuilt): a Robolectric shadow of its native methods, registered in
 * src/test/resources/robolectric.properties. It keeps the engine's state (size, base brightness,
 * source bitmaps, surface size, blur radius and brightness); a frame draws the blurred bitmap
 * (with a radius; else the source) over the current GL surface
 * (standin.ShadowPreviewTexture.showGlFrame), dimmed by the base brightness times the brightness
 * ratio, and the stack blur is a plain box blur on the bitmap's pixels, dimmed by the brightness
 * ratio.
 */
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.vivo.gpurender.VivoRenderEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import standin.ShadowPreviewTexture;

@Implements(VivoRenderEngine.class)
public class ShadowVivoRenderEngine {
    private static boolean created;
    private static float baseBright;
    private static Bitmap source;
    private static Bitmap blurred;
    private static int radius;
    private static float bright;
    private static int width;
    private static int height;

    @Resetter
    public static void reset() {
        created = false;
        baseBright = 0;
        source = null;
        blurred = null;
        radius = 0;
        bright = 0;
        width = 0;
        height = 0;
    }

    @Implementation
    protected static void nativeCreateEngine(int width, int height, float scaleRatio, float brightRatio) {
        created = true;
        baseBright = brightRatio;
    }

    @Implementation
    protected static void nativeDestroyEngine() {
        reset();
    }

    @Implementation
    protected static void nativePause() {
    }

    @Implementation
    protected static int nativeInitRenderParam() {
        return 0;
    }

    @Implementation
    protected static void nativeSetRenderSource(Bitmap scaledBitmap, Bitmap blurBitmap, int width, int height) {
        source = scaledBitmap;
        blurred = blurBitmap;
    }

    @Implementation
    protected static boolean nativeIsInitRenderFinished() {
        return created && source != null;
    }

    /** A positive radius needs the blurred copy of the source. */
    @Implementation
    protected static boolean nativeIsNeedParallelBlur(int radius) {
        return radius > 0;
    }

    @Implementation
    protected static void nativeSetBlurParam(int radius, float brightRatio) {
        ShadowVivoRenderEngine.radius = radius;
        bright = brightRatio;
    }

    @Implementation
    protected static float nativeGetAdjustBright() {
        return baseBright;
    }

    @Implementation
    protected static void nativeSurfaceChanged(int width, int height) {
        ShadowVivoRenderEngine.width = width;
        ShadowVivoRenderEngine.height = height;
    }

    /** Draws a frame at the current parameters; returns the radius drawn. */
    @Implementation
    protected static int nativeRender() {
        Bitmap shown = radius > 0 ? blurred : source;
        if (shown != null && !shown.isRecycled() && width > 0 && height > 0) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int keep = (int) (255 * (1 - baseBright * bright));
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new LightingColorFilter(Color.rgb(keep, keep, keep), 0));
            new Canvas(frame).drawBitmap(shown, null, new Rect(0, 0, width, height), paint);
            ShadowPreviewTexture.showGlFrame(frame);
        }
        return radius;
    }

    /** 1 once a source has been analysed, 0 without one. */
    @Implementation
    protected static int nativeAnalyzeImageData() {
        return source != null ? 1 : 0;
    }

    @Implementation
    protected static void nativeDoStackBlur(Bitmap bitmap, int width, int height, int radius, float brightRatio) {
        int[] px = new int[width * height];
        bitmap.getPixels(px, 0, width, 0, 0, width, height);
        px = boxBlur(boxBlur(px, width, height, radius, 1, width), width, height, radius, width, 1);
        float keep = 1 - brightRatio;
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = (p & 0xff000000) | (int) (((p >> 16) & 0xff) * keep) << 16
                    | (int) (((p >> 8) & 0xff) * keep) << 8 | (int) ((p & 0xff) * keep);
        }
        bitmap.setPixels(px, 0, width, 0, 0, width, height);
    }

    /** Averages each pixel with its neighbours within radius along one axis (step 1: rows, width: columns). */
    static int[] boxBlur(int[] px, int width, int height, int radius, int step, int lineStep) {
        int[] out = new int[px.length];
        int lines = step == 1 ? height : width;
        int length = step == 1 ? width : height;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++) {
                    int p = px[base + j * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
