/*
 * Builds the Wi-Fi result card and the scan result screen straight from intents, without a scan,
 * and checks what they show and what their buttons start. setUp registers a settings app for the
 * Wi-Fi settings action, so the connect buttons resolve to a screen that shadowOf reports as
 * started. wifiCard passes a tag and raw data, and the tag decides how the data is read: a QR code
 * string for 101 and JSON for 109.
 */
package com.vivo.scanner.scanqr;

import static com.vivo.scanner.scanqr.QrScanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;

import com.vivo.scanner.R;
import com.vivo.scanner.StartEnv;
import com.vivo.scanner.scanqr.wifi.WifiResultCardActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The Wi-Fi cards (from a QR code and from printed text) and the full-screen scan result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCardsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the system Wi-Fi settings
        StartEnv.install("com.android.settings", new IntentFilter(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * The tag goes in the "wifi_fragment_tag" extra and the raw code or JSON goes in "data".
     */
    private static Activity wifiCard(int tag, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiResultCardActivity.class)
                .putExtra("wifi_fragment_tag", tag).putExtra("data", data);
        return Robolectric.buildActivity(WifiResultCardActivity.class, intent).setup().get();
    }

    @Test
    public void aWifiCodeShowsItsNetworkAndConnects() {
        // The Java source "\\;" is a single backslash before the semicolon, which escapes it
        // inside the SSID. The network name therefore parses as "Cafe;Guest".
        String code = "WIFI:T:WPA;S:Cafe\\;Guest;P:latte-42;;";
        Activity card = wifiCard(101, code);
        assertEquals("Cafe;Guest", text(card, R.id.wifi_name));
        assertEquals("WPA", text(card, R.id.wifi_type));
        assertEquals("latte-42", text(card, R.id.wifi_password));
        card.findViewById(R.id.connect_wifi).performClick();
        Intent settings = shadowOf(card).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // The QR card passes the scanned code unchanged in "ap_info", and the card finishes after
        // connecting.
        assertEquals(code, settings.getStringExtra("ap_info"));
        assertTrue(card.isFinishing());
    }

    @Test
    public void printedWifiTextCanBeEditedBeforeConnecting() throws Exception {
        // The JSON carries the network name and a 3-character password, which starts the connect
        // button disabled.
        Activity card = wifiCard(109, "{\"ssid\":\"Office\",\"password\":\"abc\"}");
        EditText password = card.findViewById(R.id.wlan_password_edit);
        assertEquals("Office", text(card, R.id.wlan_name_edit));
        // a password of 1 to 7 characters cannot be right
        assertFalse(card.findViewById(R.id.connect_wlan).isEnabled());
        // Eight characters are enough to enable the connect button.
        password.setText("abcdefgh");
        assertTrue(card.findViewById(R.id.connect_wlan).isEnabled());
        card.findViewById(R.id.connect_wlan).performClick();
        // Unlike the QR card, this card sends JSON in "ap_info", holding the edited password
        // rather than the original "abc".
        JSONObject apInfo = new JSONObject(shadowOf(card).getNextStartedActivity().getStringExtra("ap_info"));
        assertEquals("Office", apInfo.getString("ssid"));
        assertEquals("abcdefgh", apInfo.getString("password"));
    }

    @Test
    public void theScanResultScreenShowsTheCodeAndCopiesIt() {
        Bitmap code = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        code.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG at quality 20 is lossy but keeps the 60x40 size. The bytes are passed in the
        // "barcode_bitmap" entry of the RESULT_DATA bundle.
        code.compress(Bitmap.CompressFormat.JPEG, 20, jpeg);
        Bundle data = new Bundle();
        data.putByteArray("barcode_bitmap", jpeg.toByteArray());
        Intent intent = new Intent(app, ScanResultActivity.class).putExtra("SCAN_RESULT", "Table 12")
                .putExtra("RESULT_TO", -1).putExtra("RESULT_DATA", data);
        Activity screen = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        assertEquals("Table 12", text(screen, R.id.tv_result_content));
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_result_img)).getDrawable()).getBitmap();
        // A width of 60 shows that the image is displayed at its decoded size.
        assertEquals(60, shown.getWidth());
        // tv_operation copies the result text, which is read back from the system clipboard.
        screen.findViewById(R.id.tv_operation).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Table 12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
