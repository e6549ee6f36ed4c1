/*
 * Draws a line of text on a white camera-sized frame and runs the AR translation engine on it.
 * First it sets the engine up the way the app starts it: certificate, factory, then init. Next it
 * checks that a whole frame stops at the certificate check and returns null. It then calls the
 * steps behind that check one by one: recognition, grouping, translation through a lambda that
 * calls the online translator, and seeding the cache. Last, a shifted frame is tracked and the
 * test checks that the drawn box has moved with the text and that nothing is drawn outside it.
 */
package com.evrovan.cameratest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evrovan.cameratest.bean.OcrResultInfos;
import com.evrovan.cameratest.util.BitmapUtils;
import com.evrovan.ocr.OcrDetect;
import com.evrovan.photo_online.OnlineApi;
import com.evrovan.verify.CertificateManager;
import com.vivo.scanner.StartEnv;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ARTranslateTest {
    /**
     * Frame size in pixels; the same values go to the byte conversion, tracking and overlay calls,
     * so they must stay in step.
     */
    private static final int W = 640, H = 360;

    /** The camera frame: printed words at an offset, as a moving camera sees them. */
    private static Bitmap frame(int dx, int dy) {
        // Each call builds a new mutable bitmap.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(56);
        paint.setColor(Color.BLACK);
        // The baseline sits at (60+dx, 120+dy), so frame(40, 30) moves the text 40 px right and 30
        // px down compared with frame(0, 0).
        canvas.drawText("hello world", 60 + dx, 120 + dy, paint);
        return bitmap;
    }

    /** Translation through the SDK's own translation call, as the app's translator would answer. */
    private final IMultiTranslate translator = texts -> {
        String[] out = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            try {
                out[i] = new JSONObject(OnlineApi.postTranslatorSync("en", "zh-CHS", texts[i], "AR")).optString("dit");
            } catch (Exception e) {
                // Any failure, whether network or JSON, drops the whole batch and returns null
                // rather than a partly filled array.
                return null;
            }
        }
        return out;
    };

    @Test
    public void arEngineEndsAtTheCertificateAndDrawsTranslatedBoxesBehindIt() throws Exception {
        // Prepares the environment that the certificate and online calls below depend on.
        StartEnv.prepare();
        Context context = RuntimeEnvironment.getApplication();
        // as the app starts the engine: certificate, factory, init (ARTranslateAction)
        assertTrue("no certificate: expired", CertificateManager.init(context));
        // A refused certificate download fails the test here, before any engine work.
        assertTrue("the certificate server refuses", CertificateManager.loadAndSaveCertificate(context));
        // The cast lets the test reach the concrete manager's fields and step methods used further
        // down.
        GraphicManager handler = (GraphicManager) GraphicManagerFactory.getGraphicManager(context, translator);
        GraphicHandleConfig config = new GraphicHandleConfig();
        config.setTranslateType(0);
        config.setFrom("scan");
        handler.init(context, config);
        // Polls every 20 ms for at most 5 s; if init has not finished by then, the test goes on
        // anyway.
        for (long end = System.currentTimeMillis() + 5000; !handler.isInitOver() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        OverlayView overlay = new OverlayView(context);
        // Checks that a full frame goes no further than the certificate check and returns null.
        assertNull("the frame ends at the expired certificate", handler.handleGraphic(context, frame(0, 0), overlay));

        // behind the check: OCR upload and tracker reset, grouping, translation, then a moved frame drawn
        handler.drawManager.setOverlayView(overlay);
        // The copy gives recognition its own immutable bitmap alongside the raw bytes of the same
        // frame.
        Bitmap first = frame(0, 0);
        List<OcrResultInfos> lines = handler.arRecognizeFrame(BitmapUtils.getByte(first, W, H), first.copy(first.getConfig(), false), W, H);
        assertEquals("hello world", lines.get(0).getContent());
        // Groups the recognised lines; the translation and the cache below both use this grouped
        // list, not the raw lines.
        List<OcrResultInfos> grouped = handler.processOcrResult(lines);
        GraphicResult result = new GraphicResult();
        // Fills result with the translator's output; the first destination string must match what
        // the lambda returned for the line.
        handler.translateContent(result, grouped, translator);
        assertEquals("[zh-CHS] 你好 世界", result.getDestStrings().get(0));
        // Seeds the graphic cache with the grouped lines; the box checked after tracking is read
        // back from this same cache.
        handler.mGraphicCacheManager.initCacheData(grouped);

        // Records the left edge of the first recognised line before the shift.
        int firstX = lines.get(0).getLeftTopPoint().x;
        Bitmap moved = frame(40, 30);
        // The tracker takes its width and height as shorts; 640 and 360 fit.
        OcrDetect.OcrDetectRes track = handler.doTrack((short) W, (short) H, BitmapUtils.getByte(moved, W, H));
        assertTrue(track.isTracked);
        // Draws the tracked result onto the overlay view that was set on the draw manager above.
        handler.onTraceObject(false, W, H, track.textLineNative, moved, result);
        Bitmap shown = overlay.getBitmap(W, H, null);
        OcrResultInfos box = handler.mGraphicCacheManager.getDrawOcrRests().get(0);
        // The tolerance is 3 px: if the first box's left edge were 62, the tracked edge would have
        // to fall between 99 and 105.
        assertEquals(firstX + 40, box.getLeftTopPoint().x, 3);
        // A pixel value of 0 is fully transparent, so a nonzero value just inside the box's corner
        // shows that something was drawn there.
        assertFalse("drawn inside the moved box", shown.getPixel(box.getLeftTopPoint().x + 4, box.getLeftTopPoint().y + 4) == 0);
        // The bottom-right corner lies far from the text, so it must stay transparent.
        assertEquals("nothing drawn outside it", 0, shown.getPixel(W - 5, H - 5));
        // Releases the engine at the end of the test.
        handler.release();
    }
}
