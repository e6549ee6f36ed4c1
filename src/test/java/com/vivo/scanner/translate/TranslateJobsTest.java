/*
 * Checks the translate mode's four jobs and its error paths under Robolectric: live overlay
 * translation, photo translation with a stored language pair, menu dishes, and editing on the
 * result page. Each scan-screen test opens mode 104 with consent given. It shows the scene camera
 * a picture of printed lines from printed, then presses take-photo through photo, which returns
 * the crop screen. The expected translations carry the target code in brackets before the words,
 * so each check also shows which language pair a request used. Glide is torn down after each test.
 */
package com.vivo.scanner.translate;

import static com.vivo.scanner.StartEnv.await;
import static com.vivo.scanner.StartEnv.holdStill;
import static com.vivo.scanner.StartEnv.launch;
import static com.vivo.scanner.StartEnv.nextStarted;
import static com.vivo.scanner.StartEnv.scanScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.cameratest.OverlayView;
import com.vivo.aisdk.AISdkManager;
import com.vivo.scanner.R;
import com.vivo.scanner.StartEnv;
import com.vivo.scanner.crop.CropActivity;
import com.vivo.scanner.crop.contact.TranslateRecognizer;
import com.vivo.scanner.util.ScreenSize;
import com.vivo.scanner.view.CaptureActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShadowSceneCamera;

/** Translation T1-T4 from the scan screen in translate mode, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class TranslateJobsTest {
    /**
     * Set in setUp before each test; used for system services, strings and intents.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StartEnv.prepare();
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void t1_liveTranslationShowsTheOverlayAndEndsAtTheCertificateCheck() throws Exception {
        // Mode 104 with consent opens the scan screen on the translate mode.
        CaptureActivity screen = scanScreen(true, 104).get();
        OverlayView overlay = screen.findViewById(R.id.overlayView);
        await("the camera", () -> ShadowSceneCamera.show(printed("hello world")));
        // held still, the mode translates the preview's frames
        SensorManager sensors = app.getSystemService(SensorManager.class);
        holdStill(sensors);
        // The overlay only becomes visible once stillness has started the live translation.
        await("the overlay", () -> overlay.getVisibility() == View.VISIBLE);
        // no certificate: the engine draws nothing
        assertEquals(0, overlay.getBitmap(100, 100, null).getPixel(50, 50));
        // behind the check: the engine's lines go through the app's text translation
        String[][] lines = new String[1][];
        // The engine's translate runs on its own thread and is polled until the thread ends, so
        // the test thread stays free for await; the one-slot array carries the result out of the
        // lambda.
        Thread engine = new Thread(() -> lines[0] = new ARTranslateAction(app).translate(new String[] {"hello world"}));
        engine.start();
        await("the engine", () -> !engine.isAlive());
        assertEquals("[zh-CHS] 你好 世界", lines[0][0]);
    }

    @Test
    public void t2_aPhotoOfPrintedWordsIsTranslatedInThePanel_aChosenPairIsStoredForTheNextPhoto() throws Exception {
        CaptureActivity screen = scanScreen(true, 104).get();
        // Two printed lines give two lines in each text sent to the result page, each ending in a
        // newline.
        CropActivity crop = photo(screen, "hello world", "good morning");
        TextView resultButton = crop.findViewById(R.id.translate_button);
        // The result button is only enabled once the translation has come back.
        await("the translation", resultButton::isEnabled);
        // a tap on the picture shows the original, another the translation again
        ImageView picture = crop.findViewById(R.id.inner_image);
        // The translated picture object is kept so the second tap can be checked to bring back the
        // very same Bitmap instance.
        Bitmap translated = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        picture.performClick();
        assertNotSame(translated, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        picture.performClick();
        assertSame(translated, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        resultButton.performClick();
        // nextStarted gives the intent that opens the result page; its extras carry the original
        // text, the translated text and the language codes.
        Intent result = nextStarted(TranslateResultActivity.class);
        // one line of the page, one line of the result
        assertEquals("hello world\ngood morning\n", result.getStringExtra("original_text"));
        assertEquals("[zh-CHS] 你好 世界\n[zh-CHS] 好 早上\n", result.getStringExtra("translate_text"));

        // on the camera screen: the language dialog, its swap, OK
        screen.findViewById(R.id.more_language_imageView).performClick();
        // The latest dialog is the language picker; the swap turns English-to-Chinese into
        // Chinese-to-English before OK stores the pair.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.exchange_view).performClick();
        dialog.findViewById(R.id.confirm).performClick();
        // a new scan screen reads the pair back; its next photo is translated into English
        CaptureActivity again = scanScreen(true, 104).get();
        assertEquals("Chinese", ((TextView) again.findViewById(R.id.from_language_textView)).getText().toString());
        assertEquals("English", ((TextView) again.findViewById(R.id.to_language_textView)).getText().toString());
        CropActivity second = photo(again, "hello world");
        TextView secondButton = second.findViewById(R.id.translate_button);
        await("the second translation", secondButton::isEnabled);
        secondButton.performClick();
        result = nextStarted(TranslateResultActivity.class);
        // The second request is sent from zh-CHS and its result carries the en prefix, so the
        // stored pair was used rather than the default one.
        assertEquals("zh-CHS", result.getStringExtra("fromLan"));
        assertEquals("[en] hello world\n", result.getStringExtra("translate_text"));
    }

    @Test
    public void t3_aMenuPhotoListsItsDishes_aDishIsReadAloudAndShownLarge() throws Exception {
        CaptureActivity screen = scanScreen(true, 104).get();
        // the menu tab of the translate mode
        ((ViewGroup) screen.findViewById(R.id.switch_menu)).getChildAt(1).performClick();
        // One menu line with a price gives one dish row whose original text is the name without
        // the trailing price.
        CropActivity crop = photo(screen, "chicken soup 12");
        TextView dishesButton = crop.findViewById(R.id.menu_photo_button);
        await("the menu", dishesButton::isEnabled);
        dishesButton.performClick();
        JoviDishListActivity dishes = launch(JoviDishListActivity.class);
        RecyclerView grid = dishes.findViewById(R.id.jovi_dish_list);
        // The grid fills asynchronously, so the test waits for its single row before reading it.
        await("the dishes", () -> grid.getChildCount() == 1);
        View dish = grid.getChildAt(0);
        assertEquals("chicken soup", ((TextView) dish.findViewById(R.id.jovi_dish_ori)).getText().toString());
        assertEquals("[zh-CHS] 鸡肉 汤", ((TextView) dish.findViewById(R.id.jovi_dish_trans)).getText().toString());
        // the dish's picture, from the address the menu's translation gave
        ImageView picture = dish.findViewById(R.id.jovi_dish_pic);
        await("the dish picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(1, 1) == Color.rgb(0xE8, 0xD5, 0xB0));
        ImageView speaker = dish.findViewById(R.id.jovi_dish_speaker);
        // A tap on the speaker makes its drawable an AnimationDrawable while the dish is read
        // aloud.
        speaker.performClick();
        await("the reading", () -> speaker.getDrawable() instanceof AnimationDrawable);

        // A tap on the row opens the large dish pages inside the same activity; the close button
        // removes them again, so the pager view is gone from the tree.
        dish.performClick();
        await("the dish pages", () -> dishes.findViewById(R.id.dish_recyclerview) != null);
        RecyclerView pages = dishes.findViewById(R.id.dish_recyclerview);
        await("the dish page", () -> pages.getChildCount() == 1);
        assertEquals("chicken soup", ((TextView) pages.getChildAt(0).findViewById(R.id.jovi_dish_ori)).getText().toString());
        dishes.findViewById(R.id.dish_close).performClick();
        await("the pages closed", () -> dishes.findViewById(R.id.dish_recyclerview) == null);
    }

    @Test
    public void t4_editedTextIsTranslatedAgain_copied_readAloud() throws Exception {
        // The page is opened as the translate panel would open it, with English to Chinese and a
        // translation already shown.
        TranslateResultActivity page = Robolectric.buildActivity(TranslateResultActivity.class, result("hello")).setup().get();
        TextView translation = page.findViewById(R.id.dest_textView);
        ((TextView) page.findViewById(R.id.source_editText)).setText("good morning");
        // Changing the source text starts a new translation; the destination text ends with one
        // newline per translated line.
        await("the new translation", () -> translation.getText().toString().equals("[zh-CHS] 好 早上\n"));
        // The copy button puts the current translation into the clipboard's primary clip.
        page.findViewById(R.id.copy_textView).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("[zh-CHS] 好 早上\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TextView read = page.findViewById(R.id.read_textView);
        read.performClick();
        // Index 1 of the compound drawables is the top one; it becomes an AnimationDrawable while
        // the text is read aloud.
        await("the reading", () -> read.getCompoundDrawables()[1] instanceof AnimationDrawable);
    }

    @Test
    public void aTimeoutKeepsItsOwnMessage() throws Exception {
        CropActivity crop = photo(scanScreen(true, 104).get(), "hello");
        await("the translation", ((TextView) crop.findViewById(R.id.translate_button))::isEnabled);
        // A recognizer set up by hand reports to the crop screen's onResult, and its callback is
        // given the codes 402 and 405 directly; the latest toast must be the timeout text and not
        // another message.
        TranslateRecognizer recognizer = new TranslateRecognizer(false);
        recognizer.init(app);
        recognizer.setListener(crop::onResult);
        recognizer.new TranslateCallback2().onAiResult(402, 405);
        await("the timeout", () -> "The request timed out".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editingWithoutNetworkOffersTheSettings() throws Exception {
        TranslateResultActivity page = Robolectric.buildActivity(TranslateResultActivity.class, result("hello")).setup().get();
        // With no active network the edit opens an AlertDialog, and the shown translation stays
        // the one from the intent.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((TextView) page.findViewById(R.id.source_editText)).setText("good morning");
        await("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[zh-CHS] 你好", ((TextView) page.findViewById(R.id.dest_textView)).getText().toString());
    }

    @Test
    public void editingAfterTheServiceRefusesShowsTheError() throws Exception {
        TranslateResultActivity page = Robolectric.buildActivity(TranslateResultActivity.class, result("hello")).setup().get();
        // an SDK set up without the app's certificate: the request ends with no result
        new AISdkManager.Builder().context(app).init();
        ((TextView) page.findViewById(R.id.source_editText)).setText("good morning");
        await("the error", () -> app.getString(R.string.not_support_translate_language).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The result page as the translate panel opens it. */
    private Intent result(String original) {
        // fromLan en and toLan zh-CHS make later edits translate into Chinese, as the [zh-CHS]
        // prefixes in the edit tests show.
        return new Intent(app, TranslateResultActivity.class).putExtra("original_text", original)
                .putExtra("translate_text", "[zh-CHS] 你好").putExtra("fromLan", "en").putExtra("toLan", "zh-CHS");
    }

    /** The take-photo button gives the translate mode the camera's picture of printed lines. */
    private CropActivity photo(CaptureActivity screen, String... lines) throws Exception {
        // The mode is found by its fragment tag; its previewRect must be set before a picture is
        // offered, and show is retried until the camera accepts it.
        TranslateFragment mode = (TranslateFragment) screen.getSupportFragmentManager().findFragmentByTag("TranslateFragment");
        await("the preview", () -> mode.previewRect != null);
        await("the camera", () -> ShadowSceneCamera.show(printed(lines)));
        // The take-photo tap captures the shown picture, and the crop screen is built from the
        // intent it started.
        screen.findViewById(R.id.take_photo).performClick();
        return launch(CropActivity.class);
    }

    /** Black words on a white page, as the camera sees them. */
    private static Bitmap printed(String... lines) {
        // Half the screen's size in each direction; lines start 40 px from the left, the first on
        // the vertical middle and each next one 60 px lower, so three lines sit at height/2, +60
        // and +120.
        Bitmap scene = Bitmap.createBitmap(ScreenSize.getWidth() / 2, ScreenSize.getHeight() / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40, scene.getHeight() / 2f + 60 * i, paint);
        }
        return scene;
    }

}
