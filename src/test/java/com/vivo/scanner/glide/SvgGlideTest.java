/*
 * Checks that an SVG file loaded through the generated GlideApp API as a PictureDrawable reaches
 * an ImageView as a picture of the SVG's own size. The test writes a small SVG to the cache folder
 * and starts the request with SvgRequestListener and a placeholder. It then polls the main looper
 * until the drawable arrives or ten seconds pass. Finally it checks the picture width and that the
 * view was switched to a software layer. tearDown resets Glide's singleton between tests.
 */
package com.vivo.scanner.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vivo.scanner.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

/** An SVG thumbnail loads through GlideApp, with SvgModule registered as the app's Glide module. */
@RunWith(RobolectricTestRunner.class)
public class SvgGlideTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void anSvgThumbnailIsShownAsAPicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File svg = new File(activity.getCacheDir(), "lamp.svg");
        try (FileWriter writer = new FileWriter(svg)) {
            writer.write("<svg xmlns='http://www.w3.org/2000/svg' width='40' height='20'>"
                    + "<rect width='40' height='20' fill='#2E9E44'/></svg>");
        }
        ImageView view = new ImageView(activity);
        // The view is 80 by 40, twice the SVG's size, so the width check below shows that the
        // picture keeps the SVG's own width.
        view.setLayoutParams(new ViewGroup.LayoutParams(80, 40));

        GlideApp.with(activity).as(PictureDrawable.class).listener(new SvgRequestListener())
                .placeholder(R.drawable.middle_load_error).load(svg).into(view);

        long end = System.currentTimeMillis() + 10000;
        // Glide loads off the main thread and hands the result back through the main looper, so
        // the loop idles that looper until the picture lands or the deadline passes.
        while (!(view.getDrawable() instanceof PictureDrawable) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(view.getDrawable() instanceof PictureDrawable);
        assertEquals(40, ((PictureDrawable) view.getDrawable()).getPicture().getWidth());
        // The listener is expected to have put the view on a software layer once the picture was
        // set.
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
    }
}
