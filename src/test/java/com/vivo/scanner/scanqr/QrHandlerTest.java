/*
 * Calls ScanQrHandler.recognizeFromAlbum on a generated picture inside a plain Activity and
 * collects each Boolean the handler reports into reports. scan clears the list, starts recognition
 * and waits for a report or a dialog. press answers a dialog, runs the main looper and clears the
 * dialog shadow. The tests then check the reports and the started intent: true where the code led
 * to a screen or the store, and false where the scan ended (no code, Wi-Fi mode with another code,
 * no network, or an empty reply).
 */
package com.vivo.scanner.scanqr;

import static com.vivo.scanner.StartEnv.await;
import static com.vivo.scanner.StartEnv.install;
import static com.vivo.scanner.StartEnv.next;
import static com.vivo.scanner.StartEnv.view;
import static com.vivo.scanner.scanqr.QrScanTest.picture;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.StartEnv;
import com.vivo.scanner.scanqr.handler.EmailResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The result handlers' branches: what each code leads to, and that every path reports back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrHandlerTest {
    private Application app;
    /**
     * The list is shared by every scan in a test and cleared at the start of each scan. Asserting
     * List.of(true) therefore also checks that exactly one report was made.
     */
    private final List<Boolean> reports = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StartEnv.prepare();
        // as ScanQrModel does when its view is made
        ((ScanApplication) app).initIotScan();
        // the browser
        install("com.vivo.browser", view("https"));
    }

    /** Scans the picture in a screen of the given scan type; returns that screen once it reported. */
    private Activity scan(Uri picture, int scanType) throws InterruptedException {
        // A plain Activity is used rather than the capture screen, so the handler runs outside the
        // scan screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        reports.clear();
        new ScanQrHandler(screen, scanType).recognizeFromAlbum(new Intent().setData(picture), reports::add);
        // Some paths show a dialog and report only after it is answered, so waiting on reports
        // alone would never end for them.
        await("the report", () -> !reports.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return screen;
    }

    private Uri qr(String text) throws Exception {
        // The 300x300 code becomes a 380x380 file, since picture adds a 40 px margin on each side.
        return picture(text, BarcodeFormat.QR_CODE, 300, 300);
    }

    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Running the main looper lets the work posted by the click finish before the reports are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // reset clears the latest dialog, so the next scan's wait cannot end on this old one.
        ShadowAlertDialog.reset();
    }

    @Test
    public void appsThatAreNotInstalledOpenTheStore() throws Exception {
        // Each row pairs a code's text with the package expected in the store link for that code.
        String[][] codes = {
                {"https://weixin.qq.com/r/AbCdEf", "com.tencent.mm"},
                {"https://mobike.com/download/app.html?b=8620", "com.mobike.mobikeapp"},
                {"vivo#xyz#ab", "com.vivo.easyshare"},
        };
        for (String[] code : codes) {
            Activity screen = scan(qr(code[0]), 0);
            // The code text is the assertion message, so a failure names the row.
            assertEquals(code[0], List.of(true), reports);
            assertEquals("market://details?id=" + code[1], next(screen).getDataString());
        }
        // a payment code asks first
        Activity screen = scan(qr("https://qr.alipay.com/fkx12345"), 0);
        // The payment code shows a dialog first, and the report comes only after the positive
        // button is pressed.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(true), reports);
        assertEquals("market://details?id=com.eg.android.AlipayGphone", next(screen).getDataString());
    }

    @Test
    public void aProductCodeWithoutAlipayReportsAfterTheDialog() throws Exception {
        // The 13-digit product code is drawn as an EAN-13 barcode, 380x160 before the margin.
        Activity screen = scan(picture("6901234567892", BarcodeFormat.EAN_13, 380, 160), 0);
        assertEquals(app.getString(R.string.alipay_not_install_tips),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(true), reports);
        assertEquals("market://details?id=com.eg.android.AlipayGphone", next(screen).getDataString());
    }

    @Test
    public void aMedicineCodeOpensItsPage() throws Exception {
        Activity screen = scan(picture("81234567890123456789", BarcodeFormat.CODE_128, 600, 120), 0);
        Intent page = next(screen);
        // The page opens in the browser package, and its URL ends with the scanned number.
        assertEquals("com.vivo.browser", page.getPackage());
        assertEquals("https://medicine.example/item/81234567890123456789", page.getDataString());
        assertEquals(List.of(true), reports);
        // a reply without a page opens nothing, and the scan goes on
        EmailResultHandler handler = new EmailResultHandler();
        handler.setListener(reports::add);
        reports.clear();
        // An empty JSON reply has no page, so the handler reports false and starts nothing.
        handler.handleJsonResult("{}", screen);
        assertEquals(List.of(false), reports);
    }

    @Test
    public void withoutACodeOrANetworkOrInWifiModeTheScanEnds() throws Exception {
        // A null format gives an all-white picture with no code in it.
        scan(picture("", null, 300, 300), 0);
        assertEquals(app.getString(R.string.can_not_recognized_photo), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(false), reports);
        // the Wi-Fi mode takes only Wi-Fi codes
        scan(qr("https://example.com"), 201);
        assertEquals(app.getString(R.string.not_wifi_qr),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(false), reports);
        // no network, outside the scan screen
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no active network the same web link reports false.
        scan(qr("https://example.com"), 0);
        assertEquals(List.of(false), reports);
    }
}
