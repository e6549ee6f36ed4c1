/*
 * Opens VivoBlurActivity on a 360 x 640 dp xxxhdpi screen and drives it with touch events. A
 * downward drag sets the blur radius, read back through VivoRenderEngine.nativeRender. Releasing
 * the finger shows the blurred picture in VivoTextureRenderView. A horizontal swipe changes the
 * background image. touch() idles the main looper after each event so posted work is done before
 * the next check. sharpest() measures how hard the edges in a picture are.
 */
package com.vivo.gpurender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.vivo.scanner.R;
import com.vivo.scanner.StartEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxxhdpi")
public class VivoBlurActivityTest {

    private static void touch(VivoBlurActivity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // setLocation sets the event's coordinates again to x and y after obtain.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(x, y);
        activity.onTouchEvent(event);
        event.recycle();
        // Runs whatever the activity posted while handling the event, before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int centreColour(ImageView view) {
        // The pixel at (180, 320) serves as a fingerprint of which image is shown.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(180, 320);
    }

    /** The largest step between neighbouring pixels of a row (shown on white): small once blurred. */
    private static int sharpest(Bitmap picture) {
        // Drawing over white first turns transparent areas white, so an edge in alpha also shows
        // as a colour step.
        Bitmap shown = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(picture, 0, 0, null);
        int max = 0;
        // Every 8th row is sampled, and each neighbouring pair is compared on the three low bytes
        // (blue, green and red), leaving out alpha.
        for (int y = 0; y < shown.getHeight(); y += 8) {
            for (int x = 1; x < shown.getWidth(); x++) {
                int a = shown.getPixel(x - 1, y);
                int b = shown.getPixel(x, y);
                for (int shift = 0; shift < 24; shift += 8) {
                    max = Math.max(max, Math.abs((a >>> shift & 255) - (b >>> shift & 255)));
                }
            }
        }
        return max;
    }

    @Test
    public void dragDownBlursAndSwipeSwitchesImage() throws Exception {
        ActivityController<VivoBlurActivity> controller = Robolectric.buildActivity(VivoBlurActivity.class).setup();
        VivoBlurActivity activity = controller.get();
        ImageView image = activity.findViewById(R.id.blur_back_image);
        int first = centreColour(image);

        // 140 px down: 80 px past the 60 px threshold gives radius 10 for the next frame
        touch(activity, MotionEvent.ACTION_DOWN, 300, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 300, 240);
        assertEquals(10, VivoRenderEngine.nativeRender());
        // At y = 500 the drag is 400 px, 340 past the threshold. At the 80 px to radius 10 rate
        // that would be 42, so the 25 shows a cap on the radius.
        touch(activity, MotionEvent.ACTION_MOVE, 300, 500);
        assertEquals(25, VivoRenderEngine.nativeRender());
        touch(activity, MotionEvent.ACTION_UP, 300, 500);
        // the render view's GL thread shows the blurred picture over the image
        VivoTextureRenderView render = activity.findViewById(R.id.blur_render_view);
        // Waits until the render view becomes fully opaque, the sign that the blurred frame is
        // drawn.
        StartEnv.await("the blurred picture", () -> render.getAlpha() == 1f);
        Bitmap source = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap shown = render.getBitmap();
        // the picture is there (opaque at its centre), with no sharp edge left
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
        // The blurred picture's largest step must be less than a quarter of the source image's.
        assertTrue(sharpest(shown) * 4 < sharpest(source));

        // a 200 px swipe to the left shows the next image
        touch(activity, MotionEvent.ACTION_DOWN, 400, 100);
        touch(activity, MotionEvent.ACTION_UP, 200, 100);
        // The centre pixel must differ from the one recorded before any touch.
        assertNotEquals(first, centreColour(image));
        controller.pause().stop().destroy();
    }
}
