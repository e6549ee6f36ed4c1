/*
 * Drives the NmtFrame translation calls (callback, blocking and image) and the IRFrame calls that
 * go through the bound on-device service. It also sends one request straight to OfflineNmt. It
 * reuses IRFrameTest's Outcome and printed(). The blocking translate is refused on the main
 * thread, which is the test thread here. translateBlocking therefore runs it on a worker while the
 * test thread pumps the main looper. The last cases cover timeouts, a refused binding, cancelling,
 * clearing, an unserved direction and an uncertified SDK.
 */
package com.vivo.aisdk;

import static com.vivo.aisdk.IRFrameTest.printed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.vivo.aisdk.IRFrameTest.Outcome;
import com.vivo.aisdk.base.ResultCallback;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.ir.IRFrame;
import com.vivo.aisdk.nmt.NmtFrame;
import com.vivo.aisdk.nmt.bean.ImgTranResult;
import com.vivo.aisdk.nmt.impl.OfflineNmt;
import com.vivo.scanner.StartEnv;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.AiService;

/**
 * The translation calls and the on-device AI service, made as the app makes them (NmtTranslationEngine,
 * ARTranslateAction, TranslateRecognizer, IrRecognizer), against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NmtFrameTest {
    /**
     * Both are set in setUp before every test, from the manager's useNmt and useIR.
     */
    private NmtFrame nmt;
    private IRFrame ir;

    @Before
    public void setUp() {
        StartEnv.prepare();
        nmt = (NmtFrame) AISdkManager.useNmt();
        ir = (IRFrame) AISdkManager.useIR();
    }

    private static String[] translations(Outcome out) throws Exception {
        // Reads the "translate" array of the JSON payload into a String array, keeping its order.
        JSONArray lines = out.json().getJSONArray("translate");
        String[] texts = new String[lines.length()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = lines.getString(i);
        }
        return texts;
    }

    /** Runs the blocking translate on another thread, as ARTranslateAction's caller does. */
    private String[] translateBlocking(String[] texts, int direction) throws Exception {
        AtomicReference<String[]> result = new AtomicReference<>();
        // The worker blocks until a result arrives, while the loop below idles the main looper
        // every 20 ms so replies posted there can run. It ends when the worker thread finishes.
        Thread caller = new Thread(() -> result.set(nmt.translate(texts, direction, 5000L, null)));
        caller.start();
        while (caller.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Returns null if the worker ended without setting a result, for instance because
        // translate threw.
        return result.get();
    }

    /**
     * The tests show what compressSize does: it is the width of the image the server works on, so
     * 600 for a 1200 px page halves it. The quality is fixed at 90.
     */
    private static Map<String, String> imageParams(String service, int compressSize) {
        Map<String, String> params = new HashMap<>();
        params.put("service", service);
        params.put("fr", "vivoScan");
        params.put("_AISDK_INNER_compressSize", String.valueOf(compressSize));
        params.put("_AISDK_INNER_compressQuality", "90");
        return params;
    }

    @Test
    public void translateGivesTheLinesTranslated() throws Exception {
        Outcome out = new Outcome();
        // The call returns a 36-character string at once, and the translation arrives later
        // through the callback with code 401.
        assertEquals(36, nmt.translate(new String[]{"hello world", "good morning"}, 0, out, 5000L, null).length());
        out.await();
        assertEquals(200, out.status);
        assertEquals(401, out.code);
        // Direction 0 yields the [zh-CHS] tag, and direction 1 the [en] tag used below. Words are
        // rendered one by one, so "good morning" becomes "好 早上".
        assertArrayEquals(new String[]{"[zh-CHS] 你好 世界", "[zh-CHS] 好 早上"}, translations(out));
    }

    @Test
    public void blockingTranslateReturnsTheTranslationOrTheInput() throws Exception {
        assertArrayEquals(new String[]{"[en] hello world"}, translateBlocking(new String[]{"你好 世界"}, 1));
        // the server can't be reached (500): the texts come back as they were
        System.setProperty("scanner.server", "http://127.0.0.1:9");
        String[] input = {"fish soup"};
        assertArrayEquals(input, translateBlocking(input, 0));
        try {
            // On the test thread, which is the main looper's thread, the blocking call throws
            // IllegalUseException instead of waiting.
            nmt.translate(input, 0, 5000L, null);
            fail("the blocking call is refused on the main thread");
        } catch (IllegalUseException expected) {
        }
    }

    @Test
    public void translateImgGivesTheLinesWithTheirFrames() throws Exception {
        Bitmap page = printed("HELLO WORLD", "GOOD TEA");
        Outcome out = new Outcome();
        // compressSize equals the page width, so the server sees the page unscaled.
        nmt.translateImg(page, 0, out, 15000L, null, imageParams("translateOcr", page.getWidth()));
        out.await();
        assertEquals(200, out.status);
        assertEquals(405, out.code);
        // The payload here is an ImgTranResult object, not a JSON string, so Outcome.json() can't
        // be used.
        ImgTranResult result = (ImgTranResult) out.payload[0];
        assertEquals("0", result.code);
        JSONArray lines = new JSONObject(result.textJson).getJSONArray("result");
        assertEquals(2, lines.length());
        assertEquals("HELLO WORLD\n", lines.getJSONObject(0).getString("content"));
        assertEquals("[zh-CHS] 好 茶\n", lines.getJSONObject(1).getString("trans_content"));
        // Frame corners are "x,y" strings, and the first is the top-left. It must lie within 15 px
        // of x = 300, where printed() starts its text.
        String[] topLeft = lines.getJSONObject(0).getJSONArray("frame").getString(0).split(",");
        assertTrue(topLeft[0], Math.abs(Integer.parseInt(topLeft[0]) - 300) < 15);
        // Both rendered images keep the page's own size.
        assertEquals(page.getWidth(), result.getTranslatedImg().getWidth());
        assertEquals(page.getHeight(), result.getTranslatedOverlayImg().getHeight());
    }

    @Test
    public void menuTranslationFindsTheDishesAndMapsFramesBackToTheOriginal() throws Exception {
        Bitmap menu = printed("FISH SOUP 12");
        Outcome out = new Outcome();
        nmt.translateImg(menu, 0, out, 15000L, null, imageParams("menuTranslateOcr", 600));
        out.await();
        ImgTranResult result = (ImgTranResult) out.payload[0];
        JSONObject dish = new JSONObject(result.textJson).getJSONArray("result").getJSONObject(0);
        // The line is flagged as a dish, and the trailing price 12 is gone from the clean name and
        // its translation.
        assertTrue(dish.getBoolean("dish_flag"));
        assertEquals("FISH SOUP", dish.getString("clean_dish_name"));
        assertEquals("[zh-CHS] 鱼 汤", dish.getString("clean_dish_tran"));
        // the server saw the image at half size; the frame is on the 1200 pixels wide original
        String[] topLeft = dish.getJSONArray("frame").getString(0).split(",");
        assertTrue(topLeft[0], Math.abs(Integer.parseInt(topLeft[0]) - 300) < 15);
        // The translated image stays at the compressed 600 px width, while the frame above was
        // given on the 1200 px original.
        assertEquals(600, result.getTranslatedImg().getWidth());
    }

    /** A white page from (300, 200) to (900, 800) on a dark 1200 x 1000 background. */
    private static Bitmap pageOnDesk() {
        Bitmap photo = Bitmap.createBitmap(1200, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(300, 200, 900, 800, paint);
        return photo;
    }

    @Test
    public void mdlFindsThePageThroughTheBoundService() throws Exception {
        // Binds the service before mdl, so the page detection runs through it; the binding is
        // released at the end.
        IRFrame.bindService();
        Outcome out = new Outcome();
        ir.mdl(pageOnDesk(), out, 5000L);
        JSONArray predicts = out.await().json().getJSONArray("predicts");
        assertEquals(203, out.code);
        // Each value is a page edge divided by the photo's size: 300/1200 = 0.25, 200/1000 = 0.2,
        // 900/1200 = 0.75, 800/1000 = 0.8, each allowed 0.02 either way.
        double[] expected = {0.25, 0.2, 0.75, 0.8};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], predicts.getDouble(i), 0.02);
        }
        IRFrame.unbindService();
    }

    @Test
    public void picAnalysisAsksForTheClassesTheServiceDetects() throws Exception {
        Outcome out = new Outcome();
        // Here the service package is present, unlike the IRFrameTest case, so the class it
        // detects (18) is sent instead of 0.
        ir.picAnalysis(printed("SMALL BOOK"), out, 1, 5000, null);
        JSONObject result = out.await().json();
        assertEquals(200, out.status);
        assertEquals("18", result.getString("preClasses"));
        JSONArray cards = result.getJSONArray("data");
        assertEquals(1, cards.length());
        assertEquals(20, cards.getJSONObject(0).getInt("typeId"));
    }

    @Test
    public void offlineTranslateAnswersThroughTheService() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The texts go in as one JSON array string, and the callback stores either the result or
        // the error code in answer.
        Request2 request = new Request2(new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                answer.set(result);
            }

            @Override
            public void onError(int errorCode) {
                answer.set(errorCode);
            }
        }, "offline-1", "[\"good tea\",\"hello\"]", 0);
        try {
            // execute throws PendingException while the service is not yet bound; the request
            // stays queued and is answered later through the callback.
            OfflineNmt.getInstance().execute(request);
            fail("queued until the service is bound");
        } catch (PendingException expected) {
        }
        // Waits up to 500 x 20 ms = 10 s, idling the main looper so the callback can run.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The cast to String assumes onResult fired; an error code stored by onError would make it
        // throw.
        JSONArray lines = new JSONObject((String) answer.get()).getJSONArray("translate");
        assertEquals("[zh-CHS] 好 茶", lines.getString(0));
        assertEquals("[zh-CHS] 你好", lines.getString(1));
    }

    @Test
    public void aTimeoutOrARefusedBindingGivesTheTimeoutStatus() throws Exception {
        Outcome late = new Outcome();
        nmt.translate(new String[]{"late"}, 0, late, 1000L, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(402, late.status);

        // With the binding refused, mdl waits out its 1000 ms timeout and reports 402. The refused
        // picAnalysis in IRFrameTest instead gets 400 at once.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(AiService.IR_ACTION);
        Outcome refused = new Outcome();
        ir.mdl(pageOnDesk(), refused, 1000L);
        // Half a second of real time passes before the looper's clock is pushed past the timeout.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(402, refused.await().status);
        // Each request reported once: the timeout, and no later result.
        assertEquals(1, late.calls);
        assertEquals(1, refused.calls);
    }

    @Test
    public void cancelledClearedAndUncertifiedRequests() throws Exception {
        Outcome cancelled = new Outcome();
        // cancelRequest takes the value translate returned.
        nmt.cancelRequest(nmt.translate(new String[]{"hello"}, 0, cancelled, 5000L, null));
        Outcome cleared = new Outcome();
        nmt.translateImg(printed("HELLO"), 0, cleared, 15000L, null, imageParams("translateOcr", 1200));
        nmt.clearTasks();
        try {
            // Direction 12 is rejected at once with IllegalUseException, before any request is
            // made.
            nmt.translate(new String[]{"x"}, 12, new Outcome(), 5000L, null);
            fail("direction 12 is not served");
        } catch (IllegalUseException expected) {
        }
        Outcome uncertified = new Outcome();
        new AISdkManager.Builder().context(RuntimeEnvironment.getApplication()).init();
        nmt.translate(new String[]{"hello"}, 0, uncertified, 5000L, null);
        // Read without await: the uncertified translate reports 301 with its code 401 before
        // returning.
        assertEquals(301, uncertified.status);
        assertEquals(401, uncertified.code);
        // One second of real time plus an idle lets any late reply to the cancelled or cleared
        // requests arrive before the check that none came.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cancelled.calls + cleared.calls);
    }
}
