/*
 * Runs the crop flows end to end under Robolectric with native graphics. Each test starts a scan
 * mode or a result screen, feeds it a drawn photo or a prepared crop, and checks the intents,
 * clipboard text, files and toasts that come out. The tests share static state, the DataManager
 * instances looked up by number and IntentModeParser.sourceActivity, so setUp prepares the
 * environment through StartEnv and tearDown clears the values the tests set. The mode helper
 * builds the single-mode screen and returns its capturing fragment, and photo draws a synthetic
 * page into a screen-sized bitmap.
 */
package com.vivo.scanner.crop;

import static com.vivo.scanner.StartEnv.await;
import static com.vivo.scanner.StartEnv.launch;
import static com.vivo.scanner.StartEnv.nextStarted;
import static com.vivo.scanner.question.QuestionJobsTest.crop;
import static com.vivo.scanner.question.QuestionJobsTest.pick;
import static com.vivo.scanner.question.QuestionJobsTest.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vivo.scanner.R;
import com.vivo.scanner.StartEnv;
import com.vivo.scanner.common.IntentModeParser;
import com.vivo.scanner.crop.contact.DetectRegionRecognizer;
import com.vivo.scanner.document.ChooseStyleActivity;
import com.vivo.scanner.document.DocumentMode;
import com.vivo.scanner.document.RecognizeResultActivity;
import com.vivo.scanner.namecard.CardMode;
import com.vivo.scanner.namecard.NameCardActivity;
import com.vivo.scanner.scanqr.wifi.WifiResultCardActivity;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.ScreenSize;
import com.vivo.scanner.view.BaseScanFragment;
import com.vivo.scanner.view.CaptureActivity;
import com.vivo.scanner.view.SingleModelActivity;
import com.vivo.scanner.wlan.WlanMode;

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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Crop screen, document, name card and Wi-Fi text, from the mode that takes the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class CropJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StartEnv.prepare();
        // Pauses the shadow Choreographer so frame callbacks are not posted on their own and
        // frames move only when the test advances time.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Clears the source screen that the note tests set, so a later test does not send its
        // result to the notes app.
        IntentModeParser.sourceActivity = null;
        DataManager.getInstance(0).reset();
    }

    @Test
    public void documentPhotoGoesThroughCropStyleAndOcrBackToTheNote() throws Exception {
        // the notes app opens the document mode for its note
        installNotes("com.android.notes.EditNote");
        // The intent names the note screen as the caller, and mode waits until a DocumentMode
        // fragment exists with a preview rect, because photo needs that rect to place the sheet.
        DocumentMode documentMode = mode(new Intent().putExtra("mode", 103)
                .putExtra("from_activity", "com.android.notes.EditNote"), DocumentMode.class);
        // The sheet is turned 4 degrees on a dark backdrop, so the crop has to straighten it
        // before the two lines can be read back in order.
        documentMode.onBitmapCaptured(photo(documentMode.previewRect, Color.rgb(70, 60, 50), 4, "HELLO WORLD", "SCAN THIS PAGE"));
        launch(CropActivity.class);
        ChooseStyleActivity style = launch(ChooseStyleActivity.class);
        style.findViewById(R.id.black_layout).performClick();
        // Waits for both the black and auto thumbnails to be drawn, so the save below works on a
        // finished style and not a half-rendered one.
        await("the styles", () -> ((ImageView) style.findViewById(R.id.black_imageView)).getDrawable() != null
                && ((ImageView) style.findViewById(R.id.auto_imageView)).getDrawable() != null);
        // Storage permission is granted first; without it the save goes down the
        // permission-refusal path that the last test checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        style.findViewById(R.id.save_image_button).performClick();
        // Saving goes back to the note screen named in the starting intent, with image_path
        // pointing at a file that now exists.
        Intent saved = nextStarted(null);
        assertEquals("com.android.notes.EditNote", saved.getComponent().getClassName());
        assertTrue(new File(saved.getStringExtra("image_path")).isFile());

        style.findViewById(R.id.verify_button).performClick();
        RecognizeResultActivity result = launch(RecognizeResultActivity.class);
        EditText text = result.findViewById(R.id.recognize_result_editText);
        // OCR returns the two drawn lines joined by a newline, in the order photo drew them from
        // top to bottom.
        assertEquals("HELLO WORLD\nSCAN THIS PAGE", text.getText().toString());
        text.setText("HELLO EDITED");
        // The edited text, not the recognized text, is what reaches the note as note_content.
        result.findViewById(R.id.add_tip_textView).performClick();
        assertEquals("HELLO EDITED", nextStarted(null).getStringExtra("note_content"));
        result.findViewById(R.id.retack).performClick();
        assertEquals(SingleModelActivity.class.getName(), nextStarted(null).getComponent().getClassName());
    }

    @Test
    public void cardWithNameAndPhoneFillsTheCardAndGivesTheContactIntent() throws Exception {
        CardMode cardMode = mode(new Intent().putExtra("mode", 108), CardMode.class);
        // An unturned card with two lines, so the card screen is expected to show exactly two
        // fields, name and phone.
        cardMode.onBitmapCaptured(photo(cardMode.previewRect, Color.rgb(40, 40, 40), 0, "JANE DOE", "Tel +1 555 0100 200"));
        launch(CropActivity.class);
        NameCardActivity card = launch(NameCardActivity.class);
        RecyclerView list = card.findViewById(R.id.name_card_info_list);
        await("the fields", () -> list.getChildCount() == 2);
        EditText phone = null;
        // Looks for the phone row by its key label, not by position, and keeps its editor so the
        // later checks see the edited number.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView key = list.getChildAt(i).findViewById(R.id.card_info_key);
            EditText value = list.getChildAt(i).findViewById(R.id.card_info_value);
            if ("Mobile".equals(key.getText().toString())) {
                assertEquals("+1 555 0100 200", value.getText().toString());
                phone = value;
            }
        }
        assertNotNull(phone);
        phone.setText("+1 555 0100 999");

        card.findViewById(R.id.copy_text_button).performClick();
        // The copied text has one "key : value" line per field, ending in a newline, and carries
        // the edit made above.
        String copied = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("Name : JANE DOE\n") && copied.contains("Mobile : +1 555 0100 999\n"));

        // the contacts app takes the card
        card.findViewById(R.id.create_contact_button).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so this reads the
        // contacts intent started by the button.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.contacts.action.LIST_ALL_CONTACTS", sent.getAction());
        // json_key maps each field to an array of strings, which Gson reads as lists, so
        // String.valueOf prints a one-item list such as "[JANE DOE]".
        Map<?, ?> fields = new Gson().fromJson(sent.getStringExtra("json_key"), Map.class);
        assertEquals("[JANE DOE]", String.valueOf(fields.get("person_name")));
        assertEquals("[+1 555 0100 999]", String.valueOf(fields.get("cell_phone")));
        assertEquals("fromcamera", sent.getStringExtra("come_from"));
    }

    @Test
    public void printedWifiNameAndPasswordPickedInTheWlanModeFillTheWifiCard() throws Exception {
        // The Wlan mode needs consent before it runs.
        StartEnv.consent();
        Activity screen = mode(new Intent().putExtra("mode", 109), WlanMode.class).getActivity();
        // The printed lines are picked and cropped through the QuestionJobsTest helpers, and the
        // resulting intent opens the Wi-Fi card with the name and password taken from their
        // labelled lines.
        Activity card = Robolectric.buildActivity(WifiResultCardActivity.class,
                crop(pick(screen, printed("WiFi: MyHome", "Password: abc12345")))).setup().get();
        assertEquals("MyHome", ((EditText) card.findViewById(R.id.wlan_name_edit)).getText().toString());
        assertEquals("abc12345", ((EditText) card.findViewById(R.id.wlan_password_edit)).getText().toString());

        // no network name or password: nothing opens
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, pick(screen, printed("Opening hours"))).setup().get();
        await("the toast", () -> "Nothing recognized".equals(ShadowToast.getTextOfLatestToast()));
        // Lets delayed work run for 500 ms, so a late start would still show up in the next check.
        StartEnv.run(500);
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void aCardPhotographedSidewaysIsTurnedBeforeItIsRead() throws Exception {
        // the phone was turned a quarter clockwise, so the card lies a quarter anticlockwise
        Rect frame = new Rect(40, 160, ScreenSize.getWidth() - 40, ScreenSize.getHeight() - 200);
        // A 600 px square centred in the frame; photo then draws a 480 px white sheet inside it,
        // with 37.5 px text starting 100 px in and 200 px down before the turn.
        Rect card = new Rect(frame.centerX() - 300, frame.centerY() - 300, frame.centerX() + 300, frame.centerY() + 300);
        DataManager.getInstance(0).setOriginBitmap(photo(card, Color.rgb(40, 40, 40), -90, "JANE DOE"));
        DataManager.getInstance(0).setDetectCount(90);
        // The card bitmap and detect count were stored in DataManager beforehand, so the crop
        // starts from a plain host activity with only the frame passed in.
        CropActivity.startFromCamera(Robolectric.setupActivity(Activity.class), 108, 0, frame);
        launch(CropActivity.class);
        String fields = nextStarted(NameCardActivity.class).getStringExtra("json_key");
        // The name can only be read if the crop turned the card upright first.
        assertTrue(fields, fields.contains("\"person_name\":[\"JANE DOE\"]"));
    }

    @Test
    public void straighteningNeedsNoNetwork() {
        // Removes the active network, so a recognizer that needed the network would fail here.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A lambda cannot assign locals, so the listener writes into this array.
        Object[] result = new Object[3];
        DetectRegionRecognizer recognizer = new DetectRegionRecognizer();
        recognizer.setListener((code, event, args) -> {
            result[0] = code;
            result[1] = event;
            result[2] = args.length;
        });
        // A blank 40 by 40 bitmap is enough, and the checks right after the call need the listener
        // to have run before processWithArgs returns.
        recognizer.processWithArgs(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        assertEquals(200, result[0]);
        assertEquals(10001, result[1]);
    }

    @Test
    public void recycledCardRowsKeepTheirOwnFields() throws Exception {
        // Builds thirty one-item fields, for example "field0":["value 0"] first and then
        // ,"field1":["value 1"], enough rows to fill more than one screen.
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < 30; i++) {
            json.append(i == 0 ? "" : ",").append("\"field").append(i).append("\":[\"value ").append(i).append("\"]");
        }
        NameCardActivity card = Robolectric.buildActivity(NameCardActivity.class,
                new Intent().putExtra("json_key", json.append('}').toString())).setup().get();
        RecyclerView list = card.findViewById(R.id.name_card_info_list);
        await("the fields", () -> list.getChildCount() > 0);
        // Scrolling down and back makes the list recycle rows, so a row that kept another field's
        // text would show up in the copied text.
        list.scrollBy(0, 3000);
        list.scrollBy(0, -3000);
        card.findViewById(R.id.copy_text_button).performClick();
        String copied = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        for (int i = 0; i < 30; i++) {
            // Every field must come out once with its own value, for example "field29 : value
            // 29\n".
            assertTrue(copied, copied.contains("field" + i + " : value " + i + "\n"));
        }
    }

    @Test
    public void backFromTheCardOpensTheCaptureScreenOnce() {
        NameCardActivity card = Robolectric.buildActivity(NameCardActivity.class,
                new Intent().putExtra("json_key", "{\"person_name\":[\"A\"]}")).setup().get();
        // Back opens the capture screen, and the second read finding nothing shows it was started
        // only once.
        card.onBackPressed();
        assertEquals(CaptureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedSaveIsShownAndNotSentToTheNote() throws Exception {
        // Sets the note screen as the caller directly, without going through the mode screen.
        IntentModeParser.sourceActivity = "com.android.notes.EditNote";
        // The crop for the document screen is put in place by hand, so the style screen starts
        // without a photo or a crop step.
        DataManager.getInstance(103).setCropBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChooseStyleActivity style = Robolectric.buildActivity(ChooseStyleActivity.class,
                new Intent().putExtra("mode", 103)).setup().get();
        style.findViewById(R.id.origin_layout).performClick();
        // Reports 100 blocks with none free or available, so the save meets a full disk.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        style.findViewById(R.id.save_image_button).performClick();
        await("the toast", () -> "Storage is full".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed save nothing is started, so no path goes to the note.
        assertNull(shadowOf(app).getNextStartedActivity());
        // an interrupted permission request answers with no results
        style.onRequestPermissionsResult(2, new String[0], new int[0]);
        await("the refusal", () -> app.getString(R.string.failed_to_get_write_permission).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The notes app, with the note screen that opens the scanner. */
    private void installNotes(String screen) {
        // Registers the note screen with the package manager, so intents aimed at it resolve
        // during the test.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.notes", screen));
    }

    /** The mode's fragment in the single-mode screen that the notes or contacts app opens. */
    private <T extends BaseScanFragment> T mode(Intent start, Class<T> type) throws Exception {
        // Builds the single-mode screen from the given intent; the fragment and its preview rect
        // may appear later, so the search is polled.
        FragmentActivity screen = Robolectric.buildActivity(SingleModelActivity.class, start).setup().get();
        Object[] found = new Object[1];
        await("the mode", () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    // If more than one fragment matches, the last one in the manager's list is
                    // kept.
                    found[0] = type.cast(f);
                }
            }
            return found[0] != null && type.cast(found[0]).previewRect != null;
        });
        return type.cast(found[0]);
    }

    /** A screen-sized photo: a white sheet in the frame, turned by degrees, with the lines, on a backdrop. */
    private static Bitmap photo(Rect frame, int backdrop, float degrees, String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(ScreenSize.getWidth(), ScreenSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backdrop);
        // Turns the canvas around the frame centre, so the sheet and text are rotated together
        // while the backdrop still fills the whole bitmap.
        canvas.rotate(degrees, frame.centerX(), frame.centerY());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The sheet is inset 60 px on each side of the frame; in a 600 px frame it is 480 px wide.
        canvas.drawRect(frame.left + 60, frame.top + 60, frame.right - 60, frame.bottom - 60, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(frame.width() / 16f);
        for (int i = 0; i < lines.length; i++) {
            // Each line sits one tenth of the frame width below the one before, starting 200 px
            // below the frame top.
            canvas.drawText(lines[i], frame.left + 100, frame.top + 200 + i * frame.width() / 10f, paint);
        }
        return bitmap;
    }

}
