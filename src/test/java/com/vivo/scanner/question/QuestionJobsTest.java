package com.vivo.scanner.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vivo.aisdk.AISdkManager;
import com.vivo.scanner.R;
import com.vivo.scanner.StartEnv;
import com.vivo.scanner.crop.CropActivity;
import com.vivo.scanner.object.card.HomeworkEntry;
import com.vivo.scanner.question.submodel.CorrectQuestionSubModel;
import com.vivo.scanner.util.ScreenSize;
import com.vivo.scanner.view.BaseScanFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The question jobs, from a photo the question mode receives: search (106) and sum check (110). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class QuestionJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StartEnv.prepare();
        ScreenSize.init(app);
        new AISdkManager.Builder().context(app).userId("scanner").init();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Black lines of text on white, as a camera photo of a printed page. */
    public static Bitmap printed(String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(1200, 160 + 90 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(56);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 300, 120 + 90 * i, paint);
        }
        return bitmap;
    }

    /** Lets the loopers run until the condition holds (30 s at most). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
        }
    }

    private static Activity attach(BaseScanFragment mode) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        host.getSupportFragmentManager().beginTransaction().add(mode, "mode").commitNow();
        return host;
    }

    /** The mode as the capture screen holds it; its photo goes where the mode sends it. */
    public static Intent capture(BaseScanFragment mode, Bitmap photo) {
        Activity host = attach(mode);
        mode.previewRect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
        mode.onBitmapCaptured(photo);
        return shadowOf(host).getNextStartedActivity();
    }

    /** The screen the crop screen of this intent starts, after a tap on search if it asks for one. */
    public static Intent crop(Intent intent) throws InterruptedException {
        CropActivity screen = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        View search = screen.findViewById(R.id.search_image);
        await("the crop", () -> search.isShown() || shadowOf(screen).peekNextStartedActivity() != null);
        if (shadowOf(screen).peekNextStartedActivity() == null) {
            search.performClick();
        }
        await("the result", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aPrintedQuestionOpensItsAnswer() throws Exception {
        Intent result = crop(capture(new QuestionFragment(), printed("12 + 30 =")));
        assertEquals(QuestionResultActivity.class.getName(), result.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(QuestionResultActivity.class, result).setup().get();
        assertEquals("12+30=", ((TextView) screen.findViewById(R.id.tv_homework_question)).getText().toString().replace(" ", ""));
        assertEquals("12+30=42", ((TextView) screen.findViewById(R.id.tv_homework_answer)).getText().toString());
    }

    @Test
    public void aWrongSumIsMarkedWrongAndTheHelpPageOpens() throws Exception {
        QuestionFragment mode = new QuestionFragment();
        Activity host = attach(mode);
        mode.getView().findViewById(R.id.support_type).performClick();
        Activity help = Robolectric.buildActivity(QuestionTypeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        help.findViewById(R.id.back_image).performClick();
        assertTrue(help.isFinishing());

        // the question mode's check tab hands the photo to this sub-model
        new CorrectQuestionSubModel(host).handleBitmap(printed("3 + 4 = 8"), 0, new Rect(0, 0, 1200, 250));
        Intent intent = shadowOf(host).getNextStartedActivity();
        CropActivity screen = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        TextView tip = screen.findViewById(R.id.alert_textView);
        await("the marks", () -> tip.getText().toString().contains("wrong"));
        assertEquals("1 wrong", tip.getText().toString().replace("\uFFFC", "").trim());
        assertTrue(screen.findViewById(R.id.show_detail).isShown());
        View marked = screen.findViewById(R.id.inner_image);
        Bitmap drawn = Bitmap.createBitmap(marked.getWidth(), marked.getHeight(), Bitmap.Config.ARGB_8888);
        marked.draw(new Canvas(drawn));
        int red = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                int c = drawn.getPixel(x, y);
                red += Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80 ? 1 : 0;
            }
        }
        assertTrue("red mark pixels: " + red, red > 50);
    }

    @Test
    public void pictureFitsTheCardWidthAndSmallOnesStandAHundredHigh() throws Exception {
        HomeworkEntry entry = new HomeworkEntry();
        entry.setQuestionContent("<b>Which shape?</b>");
        entry.setQuestionPicList(Arrays.asList(picture(400, 200)));
        entry.setAnswerPicList(Arrays.asList(picture(60, 30)));
        Intent intent = new Intent(app, QuestionResultActivity.class).putExtra("data", entry);
        Activity screen = Robolectric.buildActivity(QuestionResultActivity.class, intent).setup().visible().get();
        ViewGroup question = screen.findViewById(R.id.ll_homework_question_pictures);
        ViewGroup answer = screen.findViewById(R.id.ll_homework_answer_pictures);
        await("the pictures", () -> question.getChildCount() == 1 && answer.getChildCount() == 1);
        ViewGroup.LayoutParams wide = question.getChildAt(0).getLayoutParams();
        assertEquals(question.getWidth(), wide.width);
        assertEquals(question.getWidth() / 2, wide.height);
        assertEquals(200, answer.getChildAt(0).getLayoutParams().width);
        assertEquals(100, answer.getChildAt(0).getLayoutParams().height);
        assertEquals("Which shape?", ((TextView) screen.findViewById(R.id.tv_homework_question)).getText().toString());
    }

    private String picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
