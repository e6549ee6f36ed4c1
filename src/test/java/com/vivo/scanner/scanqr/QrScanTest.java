/*
 * Runs the QR mode from the capture screen. picture draws a ZXing-encoded code into a PNG with a
 * 40 px white border, pick sends it through the gallery path, and next returns the screen the
 * capture screen started, which the test builds to read its fields. Other tests feed a composed
 * scene to the camera, publish a rule file before the capture screen is made, or build the express
 * card from a parsed reply. The text helpers read a TextView's string from a screen or a view.
 */
package com.vivo.scanner.scanqr;

import static com.vivo.scanner.StartEnv.await;
import static com.vivo.scanner.StartEnv.next;
import static com.vivo.scanner.StartEnv.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.vivo.scanner.R;
import com.vivo.scanner.StartEnv;
import com.vivo.scanner.scanqr.express.ExpressBean;
import com.vivo.scanner.scanqr.express.ExpressResultCardActivity;
import com.vivo.scanner.scanqr.wifi.WifiResultCardActivity;
import com.vivo.scanner.view.CaptureActivity;

import standin.QrEndpoints;
import standin.ShadowSceneCamera;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The QR mode from the start: codes in gallery pictures reach their handlers and screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class QrScanTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Robolectric's log output goes to standard output, so the app's log lines appear in the
        // test output.
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        StartEnv.prepare();
        StartEnv.consent();
    }

    /** A picture file of the code, with a white margin (no code for a null format). */
    public static Uri picture(String text, BarcodeFormat format, int width, int height) throws Exception {
        // With a null format the matrix is an empty BitMatrix, all false, so the picture is blank.
        // Otherwise ZXing encodes the text at the requested size.
        BitMatrix matrix = format == null ? new BitMatrix(width, height)
                : new MultiFormatWriter().encode(text, format, width, height);
        // 80 extra pixels give a 40 px white border on each side. For example, a 300x300 code
        // gives a 380x380 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width + 80, height + 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Each set module is shifted by 40 px to sit inside the border.
                    bitmap.setPixel(x + 40, y + 40, Color.BLACK);
                }
            }
        }
        File file = File.createTempFile("code", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void codesReachTheirScreens() throws Exception {
        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        // A web link goes to the browser component with the link as its data.
        pick(capture, picture("https://example.com/page?id=7", BarcodeFormat.QR_CODE, 300, 300));
        Intent url = next(capture);
        assertEquals("com.vivo.browser", url.getComponent().getPackageName());
        assertEquals("https://example.com/page?id=7", url.getDataString());

        // The SSID and the password contain spaces, and each must come through whole.
        pick(capture, picture("WIFI:T:WPA;S:Home Net;P:pass 1234;;", BarcodeFormat.QR_CODE, 300, 300));
        Activity wifi = Robolectric.buildActivity(WifiResultCardActivity.class, next(capture)).setup().get();
        assertEquals("Home Net", text(wifi, R.id.wifi_name));
        assertEquals("pass 1234", text(wifi, R.id.wifi_password));

        // Plain text opens the result card, whose operation is to copy the text.
        pick(capture, picture("Hello, scanner 42", BarcodeFormat.QR_CODE, 300, 300));
        Activity card = Robolectric.buildActivity(ScanResultCardActivity.class, next(capture)).setup().get();
        assertEquals("Hello, scanner 42", text(card, R.id.tv_result_content));
        assertEquals(app.getString(R.string.copy_text), text(card, R.id.tv_operation));

        // A CODE_128 tracking number opens the express card. The card's number, last status and
        // the three rows of its list are checked.
        pick(capture, picture("SF123456789012", BarcodeFormat.CODE_128, 400, 120));
        Activity express = Robolectric.buildActivity(ExpressResultCardActivity.class, next(capture)).setup().get();
        assertEquals("SF123456789012", text(express, R.id.express_num));
        assertEquals("到达派件网点", text(express, R.id.express_last_status));
        assertEquals(3, ((RecyclerView) express.findViewById(R.id.rc_express)).getAdapter().getItemCount());

        // a product code, with the Alipay app not installed
        pick(capture, picture("6901234567892", BarcodeFormat.EAN_13, 380, 160));
        // A product code shows a dialog instead of starting a screen, so the wait is on the
        // dialog.
        await("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.alipay_not_install_tips),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anExpressReplyWithALinkButNoSourceOffersNoDetail() {
        // Gson's fromJson on a string reads leniently, so the unquoted names and single quotes
        // parse. The reply has an h5Link but no source.
        ExpressBean bean = new Gson().fromJson("{retCode:0,mailNo:'SF12345678',h5Link:'https://track.example'}", ExpressBean.class);
        Activity express = Robolectric.buildActivity(ExpressResultCardActivity.class,
                new Intent().putExtra("data", bean).putExtra("origin_express_id", "SF12345678")).setup().get();
        assertEquals(View.GONE, express.findViewById(R.id.tv_express_detail).getVisibility());
    }

    @Test
    public void aCodeBeforeTheCameraReachesItsScreen() throws Exception {
        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // the scene as the screen shows it, the code in the scan frame
        Bitmap code = BitmapFactory.decodeFile(picture("Gate B, row 4", BarcodeFormat.QR_CODE, 200, 200).getPath());
        Bitmap scene = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.WHITE);
        new Canvas(scene).drawBitmap(code, 160, 150, null);
        // The scene is fed again on each check. Because of the short-circuit &&, the started
        // screen is checked only after show returns true.
        await("the camera", () -> ShadowSceneCamera.show(scene) && shadowOf(capture).peekNextStartedActivity() != null);
        Activity card = Robolectric.buildActivity(ScanResultCardActivity.class, next(capture)).setup().get();
        assertEquals("Gate B, row 4", text(card, R.id.tv_result_content));
    }

    @Test
    public void theScanScreenFetchesNewRules() throws Exception {
        // a rule file with a new chat rule, and a payment rule list shorter than the bundled one
        QrEndpoints.publishRules("{\"version\":\"2\",\"newRule\":{\"wechat\":[\"chat.example.org/\"],"
                + "\"alipay\":[\"pay.example.org/\"]}}");
        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // A last update time above 0 shows the fetched rules were taken in.
        await("the new rules", () -> QRCodeUtils.getLastRuleUpdateTime() > 0);
        pick(capture, picture("Room 101", BarcodeFormat.QR_CODE, 300, 300));
        // Plain text still opens the result card with the new rules in place.
        assertEquals(ScanResultCardActivity.class.getName(), next(capture).getComponent().getClassName());
        // the chat app is not installed: its page in the store
        pick(capture, picture("https://chat.example.org/g/42", BarcodeFormat.QR_CODE, 300, 300));
        assertEquals("market://details?id=com.tencent.mm", next(capture).getDataString());
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        // The cast throws if the id is not a TextView, and a missing id gives null and a
        // NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
