/*
 * Checks which recogniser class the factory returns for each language id, and that an unknown id
 * gets the Chinese-English recogniser. It then draws dark text on a light grey frame and has the
 * English recogniser read it back exactly. The recogniser must be initialised before recognition
 * and released afterwards.
 */
package com.evrovan.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evrovan.cameratest.util.BitmapUtils;
import com.evrovan.header.LanguageContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognizeFactoryTest {

    @Test
    public void recognisersReadTheFrame() {
        assertTrue(RecognizeFactory.getRecognizeInstance(LanguageContract.JAPANESE) instanceof RecogJapanese);
        assertTrue(RecognizeFactory.getRecognizeInstance(LanguageContract.KOREAN) instanceof RecogKorean);
        // The id 9 matches none of the languages named in these assertions, so it exercises the
        // fallback branch.
        assertTrue("unknown ids fall back", RecognizeFactory.getRecognizeInstance(9) instanceof RecogChineseEnglish);

        // The frame is 500 by 120 px; the same numbers are passed to the byte conversion and to
        // the recognition call.
        Bitmap frame = Bitmap.createBitmap(500, 120, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawColor(Color.LTGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(56);
        paint.setColor(Color.DKGRAY);
        // The baseline at y=80 with 56 px text keeps the line inside the 120 px height.
        new Canvas(frame).drawText("good morning", 30, 80, paint);
        IOcrRecog recog = RecognizeFactory.getRecognizeInstance(LanguageContract.ENGLISH);
        recog.init(RuntimeEnvironment.getApplication());
        // Width and height go in as shorts, together with the frame's raw bytes; the whole string
        // recognised must equal the drawn text.
        assertEquals("good morning", recog.sogouOCR(BitmapUtils.getByte(frame, 500, 120), (short) 500, (short) 120, 128));
        // Frees the recogniser that init set up.
        recog.releaseOcrRecog();
    }
}
