package com.vivo.scanner.scanqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.vivo.scanner.R;
import com.vivo.scanner.StartEnv;
import com.vivo.scanner.view.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The QR mode from the start: codes in gallery pictures reach their handlers and screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class QrScanTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        StartEnv.prepare();
        QRCodeUtils.setAuthNetPermission(true);
        // the gallery that picks a picture
        ComponentName gallery = new ComponentName("com.vivo.gallery", "com.vivo.gallery.Pick");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter("com.vivo.gallery.ACTION_PICK");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
        }
    }

    /** A picture file of the code, with a white margin. */
    static Uri picture(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width + 80, height + 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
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

    /** Picks the picture in the capture screen's gallery; returns the screen it starts. */
    static Intent pick(Activity capture, Uri picture) throws InterruptedException {
        capture.findViewById(R.id.choose_photo).performClick();
        Intent chooser = shadowOf(capture).getNextStartedActivity();
        shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        await("a screen", () -> shadowOf(capture).peekNextStartedActivity() != null);
        return shadowOf(capture).getNextStartedActivity();
    }

    @Test
    public void codesReachTheirScreens() throws Exception {
        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Intent url = pick(capture, picture("https://example.com/page?id=7", BarcodeFormat.QR_CODE, 300, 300));
        assertEquals("com.vivo.browser", url.getComponent().getPackageName());
        assertEquals("https://example.com/page?id=7", url.getDataString());
    }
}
