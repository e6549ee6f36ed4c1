package com.vivo.scanner.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The scan frame's bubbles stop when the network goes and flash again when it comes back. */
@RunWith(RobolectricTestRunner.class)
public class FlashPointLayoutTest {

    @Test
    public void bubblesFlashAgainAfterAStop() {
        // frames follow the clock, so the endless dots don't keep idle() at one instant
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlashPointLayout bubbles = new FlashPointLayout(activity, null);
        activity.setContentView(bubbles);

        bubbles.startFlash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        bubbles.stopFlash();
        bubbles.startFlash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        bubbles.draw(canvas);
        assertTrue(shadowOf(canvas).hasDrawnCircle());
    }
}
