/*
 * Drives the question mode of the capture screen under Robolectric, from a photo to the screen
 * that shows the result. The tests call the helpers in order: start opens the capture screen with
 * a mode extra, pick writes a bitmap to a PNG and sends it through the gallery path, and crop runs
 * the crop screen until it starts its next screen. Each test then builds the screen from the
 * returned intent and checks its text, its red marks or its picture sizes. Glide's global state is
 * cleared after every test, and printed and picture build the input images.
 */
package com.vivo.scanner.question;

import static com.vivo.scanner.StartEnv.await;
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
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vivo.scanner.R;
import com.vivo.scanner.StartEnv;
import com.vivo.scanner.crop.CropActivity;
import com.vivo.scanner.object.card.HomeworkEntry;
import com.vivo.scanner.view.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The question jobs from the launcher in question mode: search (106) and the sum check (110). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class QuestionJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StartEnv.prepare();
    }

    @After
    public void tearDown() {
        // Glide.tearDown drops Glide's singleton, so the next test builds a new Glide instance
        // rather than reusing this test's one.
        Glide.tearDown();
    }

    /** A photo of a printed page: black lines of text on white. */
    public static Bitmap printed(String... lines) {
        // The height grows by 90 px per line. One line gives 720x250, and no lines give a blank
        // 720x160 page, which the blank-page test uses.
        Bitmap bitmap = Bitmap.createBitmap(720, 160 + 90 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap starts fully transparent, so it is painted white first. The Paint's default
        // colour is black, so the text is drawn black on white.
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(56);
        for (int i = 0; i < lines.length; i++) {
            // Each line starts 80 px from the left, and its baseline is 90 px below the one
            // before: 120, 210, 300 and so on.
            canvas.drawText(lines[i], 80, 120 + 90 * i, paint);
        }
        return bitmap;
    }

    /** The launcher in the mode the intent names, as another app opens it. */
    public static FragmentActivity start(int mode) throws Exception {
        // This is set before the activity is built, so the screen's first frame callbacks are
        // already affected by it.
        ShadowChoreographer.setPaused(true);
        StartEnv.consent();
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("mode", mode)).setup().get();
    }

    /** Picks the photo in the launcher's gallery; returns the screen that the mode starts. */
    public static Intent pick(Activity capture, Bitmap photo) throws Exception {
        File file = File.createTempFile("photo", ".png", capture.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored and the pixels are kept
            // exactly.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StartEnv.pick(capture, Uri.fromFile(file));
        return StartEnv.next(capture);
    }

    /** The screen that the crop screen of this intent starts, after a tap on search if it asks for one. */
    public static Intent crop(Intent intent) throws InterruptedException {
        CropActivity screen = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        View search = screen.findViewById(R.id.search_image);
        // Some modes start the next screen on their own and others wait for a tap on search, so
        // the wait ends on whichever comes first.
        await("the crop", () -> search.isShown() || shadowOf(screen).peekNextStartedActivity() != null);
        // peekNextStartedActivity does not consume the intent. Search is tapped only if nothing
        // has started yet.
        if (shadowOf(screen).peekNextStartedActivity() == null) {
            search.performClick();
        }
        await("the result", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that was only peeked at before.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aPrintedQuestionOpensItsAnswer() throws Exception {
        // Mode 106 is the search job. The single printed line gives a 250 px high photo.
        Intent result = crop(pick(start(106), printed("12 + 30 =")));
        assertEquals(QuestionResultActivity.class.getName(), result.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(QuestionResultActivity.class, result).setup().get();
        // Spaces are removed before comparing, because the recognized question may keep or drop
        // the spaces of "12 + 30 =".
        assertEquals("12+30=", ((TextView) screen.findViewById(R.id.tv_homework_question)).getText().toString().replace(" ", ""));
        // The answer is compared exactly, with no spaces removed.
        assertEquals("12+30=42", ((TextView) screen.findViewById(R.id.tv_homework_answer)).getText().toString());
    }

    /** The question mode's view, switched to the sum check. */
    private static View correction(FragmentActivity capture) {
        // The first QuestionFragment is chosen. get() throws if there is none, which fails the
        // test. Clicking the selector's second child switches to the sum check.
        View mode = capture.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof QuestionFragment).findFirst().get().getView();
        ((ViewGroup) mode.findViewById(R.id.selector)).getChildAt(1).performClick();
        return mode;
    }

    @Test
    public void aWrongSumIsMarkedWrongAndTheHelpPageOpens() throws Exception {
        // The test starts in mode 106 and reaches the sum check through the selector, not through
        // the intent.
        FragmentActivity capture = start(106);
        correction(capture).findViewById(R.id.support_type).performClick();
        // The help screen is built from the intent the capture screen started when support_type
        // was clicked.
        Activity help = Robolectric.buildActivity(QuestionTypeActivity.class, shadowOf(capture).getNextStartedActivity()).setup().get();
        help.findViewById(R.id.back_image).performClick();
        assertTrue(help.isFinishing());

        CropActivity screen = Robolectric.buildActivity(CropActivity.class, pick(capture, printed("3 + 4 = 8"))).setup().get();
        TextView tip = screen.findViewById(R.id.alert_textView);
        await("the marks", () -> tip.getText().toString().contains("wrong"));
        // U+FFFC object replacement characters and the spaces around them are removed, leaving
        // only "1 wrong".
        assertEquals("1 wrong", tip.getText().toString().replace("\uFFFC", "").trim());
        assertTrue(screen.findViewById(R.id.show_detail).isShown());
        View marked = screen.findViewById(R.id.inner_image);
        // The view is drawn at its laid-out size. createBitmap throws if the width or height is 0.
        Bitmap drawn = Bitmap.createBitmap(marked.getWidth(), marked.getHeight(), Bitmap.Config.ARGB_8888);
        marked.draw(new Canvas(drawn));
        int red = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                int c = drawn.getPixel(x, y);
                // A pixel counts as red when R > 200, G < 80 and B < 80. Pure red (255,0,0)
                // counts. White, black and a pale pink such as (255,150,150) do not.
                red += Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80 ? 1 : 0;
            }
        }
        // More than 50 such pixels are required, and the count is shown in the failure message.
        assertTrue("red mark pixels: " + red, red > 50);
    }

    @Test
    public void aBlankPageInTheSumCheckIsNothingRecognized() throws Exception {
        FragmentActivity capture = start(106);
        correction(capture);
        // printed() with no lines gives a blank white 720x160 page.
        CropActivity screen = Robolectric.buildActivity(CropActivity.class, pick(capture, printed())).setup().get();
        TextView tip = screen.findViewById(R.id.alert_textView);
        // The wait also ends on a "wrong" tip, so an unexpected outcome fails at the assertion
        // below.
        await("the answer", () -> ShadowToast.getTextOfLatestToast() != null || tip.getText().toString().contains("wrong"));
        assertEquals("Nothing recognized", ShadowToast.getTextOfLatestToast());
        // After nothing is recognized, the crop screen still shows its search button.
        assertTrue(screen.findViewById(R.id.search_image).isShown());
    }

    @Test
    public void pictureFitsTheCardWidthAndSmallOnesStandAHundredHigh() throws Exception {
        // The entry is filled by hand, so the result screen is tested without any recognition.
        HomeworkEntry entry = new HomeworkEntry();
        // The bold tags are not expected in the shown text, which must read "Which shape?".
        entry.setQuestionContent("<b>Which shape?</b>");
        entry.setQuestionPicList(Arrays.asList(picture(400, 200)));
        entry.setAnswerPicList(Arrays.asList(picture(60, 30)));
        Intent intent = new Intent(app, QuestionResultActivity.class).putExtra("data", entry);
        // visible() is called so that layout runs and the containers have real widths.
        Activity screen = Robolectric.buildActivity(QuestionResultActivity.class, intent).setup().visible().get();
        ViewGroup question = screen.findViewById(R.id.ll_homework_question_pictures);
        ViewGroup answer = screen.findViewById(R.id.ll_homework_answer_pictures);
        await("the pictures", () -> question.getChildCount() == 1 && answer.getChildCount() == 1);
        ViewGroup.LayoutParams wide = question.getChildAt(0).getLayoutParams();
        // A wide picture fills the container's width and keeps its 400:200 ratio. For example, a
        // 600 px container gives 600x300. Integer division rounds the height down.
        assertEquals(question.getWidth(), wide.width);
        assertEquals(question.getWidth() / 2, wide.height);
        // The small 60x30 picture is set 100 px high, and its width scales to 60 × 100 / 30 = 200.
        assertEquals(200, answer.getChildAt(0).getLayoutParams().width);
        assertEquals(100, answer.getChildAt(0).getLayoutParams().height);
        assertEquals("Which shape?", ((TextView) screen.findViewById(R.id.tv_homework_question)).getText().toString());
    }

    private String picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The file goes to the default temp directory, not the app's cache. The absolute path is
        // returned because the entry takes picture paths as strings.
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
