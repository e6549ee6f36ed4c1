package com.vivo.gpurender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.vivo.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VivoBlurActivityTest {

    private static void touch(VivoBlurActivity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(x, y);
        activity.onTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int centreColour(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(180, 320);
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
        touch(activity, MotionEvent.ACTION_MOVE, 300, 500);
        assertEquals(25, VivoRenderEngine.nativeRender());
        touch(activity, MotionEvent.ACTION_UP, 300, 500);

        // a 200 px swipe to the left shows the next image
        touch(activity, MotionEvent.ACTION_DOWN, 400, 100);
        touch(activity, MotionEvent.ACTION_UP, 200, 100);
        assertNotEquals(first, centreColour(image));
        controller.pause().stop().destroy();
    }
}
