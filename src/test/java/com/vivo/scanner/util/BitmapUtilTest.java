/*
 * Writes a 400 by 200 blue JPEG into the cache, marks it with an EXIF turn of 90 degrees, and
 * decodes it through BitmapUtil.decodeScaledBitmap with a 100 by 100 limit. The decoded size shows
 * both that the turn was applied and that the picture was fitted into the limit.
 */
package com.vivo.scanner.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A picked photo is decoded upright (its EXIF turn applied) and fitted into the maximum size. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    @Test
    public void aPortraitPhotoStoredSidewaysIsTurnedUpright() throws Exception {
        Bitmap landscape = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        landscape.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            landscape.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file with the orientation tag, so the decoder sees the turn.
        exif.saveAttributes();

        // Turned upright the picture is 200 wide and 400 tall; fitting its 400 into 100 scales it
        // by a quarter, to 50 by 100, keeping the aspect.
        Bitmap decoded = BitmapUtil.decodeScaledBitmap(file.getPath(), 100, 100);

        assertEquals(50, decoded.getWidth());
        assertEquals(100, decoded.getHeight());
    }
}
