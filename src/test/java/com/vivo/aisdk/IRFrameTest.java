/*
 * Drives the IRFrame returned by AISdkManager.useIR() through each of its recognition calls and
 * checks three things: the status, the code naming the call, and the JSON payload each call hands
 * to an AISdkApiCallback. Outcome records that callback. Its await pumps the main looper until a
 * status arrives, so replies posted to the main thread are delivered on the test thread. printed()
 * draws the text images used as input. The later cases change the environment (a deleted package,
 * an unbindable action, network info, the scanner.server property, a second init) to reach each
 * error status.
 */
package com.vivo.aisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.ArrayMap;

import com.vivo.aisdk.ir.IRFrame;
import com.vivo.aisdk.ir.offline.OfflineIrManager;
import com.vivo.scanner.StartEnv;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.AiCloudEndpoints;
import standin.StandInServer;

/** The image recognition calls, made as the app makes them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IRFrameTest {
    /**
     * Set in setUp before every test; the cast exposes IRFrame's calls, which the manager's return
     * type hides.
     */
    private IRFrame ir;

    /** The outcome the callback received; status -1 until then. */
    static final class Outcome implements AISdkApiCallback {
        /**
         * -1 means nothing has arrived yet, and await polls for it. The fields are volatile so
         * writes from whichever thread runs onAiResult are seen by the polling test thread.
         */
        volatile int status = -1;
        volatile int code;
        volatile Object[] payload;
        /**
         * Lets tests prove that a callback fired exactly once or never.
         */
        volatile int calls;

        @Override
        public void onAiResult(int result, int code, Object... obj) {
            // status is written last, so a reader that sees it change also sees the code and
            // payload written before it.
            calls++;
            this.code = code;
            this.payload = obj;
            this.status = result;
        }

        Outcome await() throws InterruptedException {
            // Polls for at most 30 s, idling the main looper so callbacks posted there run and
            // sleeping 20 ms so worker threads make progress. On timeout it returns with status
            // still -1 and leaves the failure to the test's assertions.
            for (long end = System.currentTimeMillis() + 30000; status == -1 && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return this;
        }

        /**
         * Assumes the first payload item is a JSON string; a payload of another type makes the
         * cast throw ClassCastException.
         */
        JSONObject json() throws Exception {
            return new JSONObject((String) payload[0]);
        }
    }

    @Before
    public void setUp() {
        StartEnv.prepare();
        ir = (IRFrame) AISdkManager.useIR();
    }

    /** Black lines of text on white, from x = 300 of a 1200 pixels wide image. */
    static Bitmap printed(String... lines) {
        // The height grows by 90 px per line: two lines give 120 + 180 = 300 px. Baselines fall at
        // 110, 200, and so on, so each 56 px line keeps its own band.
        Bitmap bitmap = Bitmap.createBitmap(1200, 120 + 90 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 300, 110 + 90 * i, paint);
        }
        return bitmap;
    }

    @Test
    public void ocrGivesThePrintedWords() throws Exception {
        Outcome out = new Outcome();
        // 20000 is the timeout in milliseconds; the null is the parameter map, which OCR does
        // without.
        ir.ocr(printed("HELLO WORLD", "SCAN THIS PAGE"), out, 20000L, null);
        out.await();
        assertEquals(200, out.status);
        assertEquals(201, out.code);
        JSONArray lines = out.json().getJSONArray("ocrResult");
        StringBuilder text = new StringBuilder();
        // The lines must come back in printing order, each with a location box of positive width.
        for (int i = 0; i < lines.length(); i++) {
            text.append(lines.getJSONObject(i).getString("words")).append('\n');
            assertTrue(lines.getJSONObject(i).getJSONObject("location").getInt("width") > 0);
        }
        assertEquals("HELLO WORLD\nSCAN THIS PAGE\n", text.toString());
    }

    @Test
    public void picAnalysisForProductsGivesAProductGroup() throws Exception {
        Map<String, String> params = new ArrayMap<>();
        params.put("classes", "13");
        Outcome out = new Outcome();
        // The given class 13 is echoed back as preClasses, and the first group must be the product
        // group with typeId 3004.
        ir.picAnalysis(printed("COFFEE MUG"), out, 1, 5000, params);
        JSONObject result = out.await().json();
        assertEquals(202, out.code);
        assertEquals(200, out.status);
        assertEquals("13", result.getString("preClasses"));
        JSONObject group = result.getJSONArray("data").getJSONObject(0);
        assertEquals("3004", group.getString("typeId"));
        JSONObject product = group.getJSONArray("products").getJSONObject(0);
        assertEquals("jd", product.getString("source"));
        assertEquals("COFFEE MUG", product.getJSONArray("items").getJSONObject(0).getString("title"));
    }

    @Test
    public void picAnalysisWithoutClassesAsksForAllAfterTheDetection() throws Exception {
        // the on-device detection is missing (the service is not installed: 403), so every class (0)
        // is asked for
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.vivo.aiservice");
        Outcome out = new Outcome();
        ir.picAnalysis(printed("SMALL BOOK"), out, 1, 5000, null);
        JSONObject result = out.await().json();
        assertEquals(200, out.status);
        assertEquals("0", result.getString("preClasses"));
        JSONArray cards = result.getJSONArray("data");
        // Asking for every class yields two cards, typeId 20 before the product group 3004. In
        // NmtFrameTest the service is present, sends class 18 instead, and only the typeId 20 card
        // returns.
        assertEquals(2, cards.length());
        assertEquals(20, cards.getJSONObject(0).getInt("typeId"));
        assertEquals("3004", cards.getJSONObject(1).getString("typeId"));
    }

    @Test
    public void questionAnalysisAnswersTheQuestion() throws Exception {
        Outcome out = new Outcome();
        ir.questionAnalysis(printed("12 + 30 ="), out, 5000, null);
        JSONObject card = out.await().json().getJSONArray("data").getJSONObject(0);
        assertEquals(204, out.code);
        assertEquals(2003, card.getInt("typeId"));
        // The answer joins the expression without spaces, so "12 + 30 =" comes back as "12+30=42".
        assertEquals("12+30=42", card.getString("answerContent"));
    }

    @Test
    public void contactsCardAnalysisSortsTheCardLines() throws Exception {
        Outcome out = new Outcome();
        // The three printed lines are sorted into name, e-mail and cell phone fields by their
        // content, not by their order.
        ir.contactsCardAnalysis(printed("JANE DOE", "jane@mail.example", "+1 555 0100 200"), out, 5000L, null);
        JSONObject card = out.await().json();
        assertEquals(216, out.code);
        assertEquals("JANE DOE", card.getJSONArray("person_name").getString(0));
        assertEquals("jane@mail.example", card.getJSONArray("e_mail").getString(0));
        assertEquals("+1 555 0100 200", card.getJSONArray("cell_phone").getString(0));
        // 36 characters is the length of a UUID string in its hyphenated form: 32 hex digits plus
        // 4 hyphens.
        assertEquals(36, card.getString("requestId").length());
    }

    @Test
    public void questionCalMarksSumsOnTheOriginalImage() throws Exception {
        Outcome out = new Outcome();
        // The first sum is right and the second wrong, and their areas come back with expType 0
        // and 2 in that order.
        ir.questionCal(printed("2 + 5 = 7", "5 + 6 = 13"), out, 5000L, null);
        JSONObject data = out.await().json().getJSONObject("data");
        assertEquals(217, out.code);
        JSONArray areas = data.getJSONArray("expAreas");
        assertEquals(0, areas.getJSONObject(0).getInt("expType"));
        assertEquals(2, areas.getJSONObject(1).getInt("expType"));
        // the server saw the image at half size; the marks are mapped back to the 1200 px image
        int left = areas.getJSONObject(0).getJSONArray("coordinate").getInt(0);
        // Text starts at x = 300. An edge near 150 on the half-size image doubles back to near
        // 300, and the 280 to 320 window allows for the glyph's side bearing.
        assertTrue("left " + left, left > 280 && left < 320);
        assertTrue(data.getString("detailUrl").startsWith("https://"));
    }

    @Test
    public void mdlUploadsTheImageOnWifi() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Reports a connected Wi-Fi network, the condition under which this test expects the
        // upload.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.vivo.aiservice");
        Outcome out = new Outcome();
        ir.mdl(printed("PAGE"), out, 5000L);
        // the on-device service that finds the page is not installed: 403, and no corners to send
        assertEquals(403, out.await().status);
        assertEquals(203, out.code);
        // The stored record can appear after the callback, so this waits up to 200 x 20 ms = 4 s
        // for the text "detect error!" to show up in AiCloudEndpoints.STORED.
        for (int i = 0; i < 200 && !AiCloudEndpoints.STORED.containsValue("detect error!"); i++) {
            Thread.sleep(20);
        }
        assertTrue(AiCloudEndpoints.STORED.containsValue("detect error!"));
    }

    @Test
    public void getResGivesTheMedicinePageAndBanner() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("resType", "medicine");
        params.put("resId", "6901234567892");
        Outcome medicine = new Outcome();
        // resType medicine with a resId returns a page URL ending in that same id; code 218 names
        // getRes.
        ir.getRes(medicine, 5000, params);
        assertEquals("https://medicine.example/item/6901234567892", medicine.await().json().getString("data"));
        assertEquals(218, medicine.code);
        Outcome banner = new Outcome();
        ir.getRes(banner, 5000L, Collections.singletonMap("resType", "medicineBanner"));
        assertTrue(banner.await().json().getString("bannerUrl").startsWith("https://medicine.example/banner"));
        Outcome none = new Outcome();
        // Without a resType, getRes returns null at once, and the callback still gets status 300.
        assertNull(ir.getRes(none, 5000L, new HashMap<>()));
        assertEquals(300, none.await().status);
    }

    @Test
    public void cancelledAndClearedRequestsReportNothing() throws Exception {
        Outcome cancelled = new Outcome();
        Outcome cleared = new Outcome();
        // One request is cancelled through the handle ocr returns. The other two share the cleared
        // callback and are dropped by clearTasks.
        ir.ocr(printed("ONE"), cancelled, 5000L, null).cancel();
        ir.questionAnalysis(printed("TWO"), cleared, 5000, null);
        ir.contactsCardAnalysis(printed("TWO"), cleared, 5000L, null);
        ir.clearTasks();
        Outcome other = new Outcome();
        ((IRFrame) AISdkManager.useIR()).ocr(printed("THREE"), other, 5000L, null);
        assertEquals(200, other.await().status);
        assertEquals(0, cancelled.calls + cleared.calls);
    }

    @Test
    public void errorsGiveTheirStatus() throws Exception {
        Outcome badInput = new Outcome();
        ir.ocr("/no/such/image.jpg", badInput, 5000L, null);
        // A path to a file that does not exist gives status 300, the same status as getRes without
        // a resType.
        assertEquals(300, badInput.await().status);

        // the on-device service refuses the binding: an error at once, not the timeout
        OfflineIrManager.getInstance().release();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("vivo.intent.action.AI_PLT_SERVICE");
        Outcome refused = new Outcome();
        ir.picAnalysis(printed("X"), refused, 2, 5000, null);
        // 400 arrives well within the 5000 ms timeout.
        assertEquals(400, refused.await().status);

        // Nothing listens on loopback port 9, so the question request fails with status 500.
        System.setProperty("scanner.server", "http://127.0.0.1:9");
        Outcome unreachable = new Outcome();
        ir.questionAnalysis(printed("X"), unreachable, 5000, null);
        assertEquals(500, unreachable.await().status);
        StandInServer.start();

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the contact card call reports 302.
        shadowOf(cm).setActiveNetworkInfo(null);
        Outcome offline = new Outcome();
        ir.contactsCardAnalysis(printed("X"), offline, 5000L, null);
        assertEquals(302, offline.await().status);

        assertTrue(AISdk.getInstance().isCertified());
        // Running the Builder's init again leaves the SDK uncertified, as the two assertions
        // around it show.
        new AISdkManager.Builder().context(RuntimeEnvironment.getApplication()).init();
        assertFalse(AISdk.getInstance().isCertified());
        Outcome uncertified = new Outcome();
        ir.ocr(printed("X"), uncertified, 5000L, null);
        // Read without await: the uncertified call reports 301 with OCR's code 201 before ocr
        // returns.
        assertEquals(301, uncertified.status);
        assertEquals(201, uncertified.code);
    }

    @Test
    public void aTimeoutIsTheOnlyOutcome() throws Exception {
        Outcome out = new Outcome();
        ir.ocr(printed("LATE"), out, 1000L, null);
        // Advancing the main looper by 2 s of virtual time passes the 1000 ms timeout, which
        // reports 402.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(402, out.status);
        // About another second of idling and sleeping gives a late reply the chance to arrive;
        // calls must stay at 1, so the timeout is the only report.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, out.calls);
    }
}
