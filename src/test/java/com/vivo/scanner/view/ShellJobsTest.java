/*
 * Walks the scanner shell's jobs from a fresh start under Robolectric with native graphics:
 * consent and the guide, mode lists and switching, and the single-mode screen. It also covers the
 * camera, the gallery, settings, update notices, network dialogs, usage reports, intent mode
 * parsing and the blur screen. Each test builds its screens through the StartEnv helpers and
 * drives them by clicks, touch events, sensor readings and looper time from run and await. Each
 * outcome is then read from started intents, dialogs, preferences, the log or the scene camera.
 * Consent is a stored flag read and set through QRCodeUtils, so tests that depend on it set it
 * before building a screen.
 */
package com.vivo.scanner.view;

import static com.vivo.scanner.StartEnv.await;
import static com.vivo.scanner.StartEnv.holdStill;
import static com.vivo.scanner.StartEnv.run;
import static com.vivo.scanner.StartEnv.scanScreen;
import static com.vivo.scanner.StartEnv.sensor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BbkMoveBoolButton;
import android.widget.TextView;

import com.vivo.aisdk.AISdk;
import com.vivo.scanner.common.IntentModeParser;
import com.vivo.gpurender.VivoBlurActivity;
import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.StartEnv;
import com.vivo.scanner.crop.CropActivity;
import com.vivo.scanner.document.DocumentMode;
import com.vivo.scanner.namecard.CardMode;
import com.vivo.scanner.network.AutoUpdateUtils;
import com.vivo.scanner.question.QuestionFragment;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.scanqr.ScanQrModel;
import com.vivo.scanner.shopping.ShoppingModel;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.ShadowSceneCamera;
import standin.ShellEndpoints;

/** The shell's jobs S1-S10, each from the program's start, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class ShellJobsTest {
    /**
     * Set in setUp before each test; used for services, strings, preferences and intents.
     */
    private Application app;

    @Before
    public void setUp() {
        // frames (and the endless bubble animation) run only as the main looper's clock goes on
        ShadowChoreographer.setPaused(true);
        StartEnv.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A plain 480 by 640 picture of one colour; the scene camera's show takes it as the preview
     * image and returns false while the camera is closed, as the pause check shows.
     */
    private static Bitmap scene(int color) {
        Bitmap scene = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        new Canvas(scene).drawColor(color);
        return scene;
    }

    /**
     * The class name of the next intent the activity started, or null when it started none or only
     * an implicit one; getNextStartedActivity also removes that intent from the queue, so a second
     * call sees the one after it.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /**
     * The titles of the screen's modes in the order the mode manager keeps them; each mode is cast
     * to BaseScanFragment, so a mode of another kind would fail the cast.
     */
    private static List<String> titles(BaseCaptureActivity screen) {
        List<String> titles = new ArrayList<>();
        for (ModeComponent mode : screen.modeManager.getModels()) {
            titles.add(((BaseScanFragment) mode).getTitle());
        }
        return titles;
    }

    @Test
    public void s1_theAppStartsItsSdksAndOpensTheScanScreenWithItsModes() throws Exception {
        // The application instance is the one the shell registered, and the AI SDK was started
        // with the scanner's user id.
        assertSame(app, ScanApplication.getInstance());
        assertEquals("scanner", AISdk.getInstance().getUserId());
        // With consent given and mode 0, the screen opens on the code-scanning mode, the fourth
        // title, with the mode menu, gallery and help buttons visible.
        CaptureActivity screen = scanScreen(true, 0).get();
        assertEquals(List.of("Questions", "Translate", "Shopping", "Scan code", "Objects", "Document", "Name card"),
                titles(screen));
        assertTrue(screen.modeManager.getCurrentModel() instanceof ScanQrModel);
        assertTrue(screen.findViewById(R.id.model_menu_container).isShown());
        assertTrue(screen.findViewById(R.id.choose_photo).isShown());
        assertTrue(screen.findViewById(R.id.question_mark).isShown());
    }

    @Test
    public void s2_continueOnTheGuideStoresConsentAndStartsScanning_exitCloses() throws Exception {
        // Without stored consent the scan screen starts the guide and the camera stays off, so
        // show returns false.
        ActivityController<CaptureActivity> controller = scanScreen(false, 0);
        CaptureActivity screen = controller.get();
        Intent guide = shadowOf(screen).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertFalse(ShadowSceneCamera.show(scene(Color.GRAY)));
        // the guide hides the scan screen, which starts again before the guide's answer arrives
        controller.pause().stop().restart().start();
        assertNull("the guide opens once", shadowOf(screen).getNextStartedActivity());
        GuideActivity page = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        page.findViewById(R.id.use_it_now).performClick();
        // The guide's result is handed back by hand; after resume, 300 ms of looper time lets the
        // camera open now that consent is stored.
        shadowOf(screen).receiveResult(guide, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        controller.resume();
        run(300);
        assertTrue(QRCodeUtils.hasAuthNetPermission());
        assertTrue("the camera previews", ShadowSceneCamera.show(scene(Color.GRAY)));

        // Clearing consent makes the next screen show the guide again; the result from its exit
        // button finishes the scan screen.
        QRCodeUtils.setAuthNetPermission(false);
        CaptureActivity other = scanScreen(false, 0).get();
        guide = shadowOf(other).getNextStartedActivity();
        page = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        page.findViewById(R.id.exit_btn).performClick();
        shadowOf(other).receiveResult(guide, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(other.isFinishing());
    }

    @Test
    public void s3_modesSwitchByIndicatorTapAndByFling() throws Exception {
        CaptureActivity screen = scanScreen(true, 0).get();
        // a fling to the left shows the next mode, one to the right the one before
        long now = SystemClock.uptimeMillis();
        // A drag from x 600 to 100 with a velocity of -3000 is a fling to the left; from Scan code
        // it lands on Objects, the next title, and the reversed fling returns to code scanning.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 800, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 800, 0);
        screen.flingLayout.onFling(down, up, -3000, 0);
        run(800);
        assertEquals("Objects", screen.modeManager.getCurrentModel().getTitle());
        screen.flingLayout.onFling(up, down, 3000, 0);
        run(800);
        assertTrue(screen.modeManager.getCurrentModel() instanceof ScanQrModel);
        // a tap on the title left of the current one
        screen.modeIndicator.draw(new Canvas(Bitmap.createBitmap(720, 80, Bitmap.Config.ARGB_8888)));
        float x = screen.modeIndicator.getWidth() * 0.25f, y = screen.modeIndicator.getHeight() / 2f;
        screen.modeIndicator.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.modeIndicator.onTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
        run(800);
        assertTrue(screen.modeManager.getCurrentModel() instanceof ShoppingModel);
    }

    @Test
    public void s4_theSingleModeScreenOpensTheIntentsModeAfterItsAgreement() throws Exception {
        // Each mode number is paired with the class its single-mode screen must show: 201 code
        // scan, 108 name card, 103 document, 106 questions; each screen holds exactly one mode.
        int[] modes = {201, 108, 103, 106};
        Class<?>[] kinds = {ScanQrModel.class, CardMode.class, DocumentMode.class, QuestionFragment.class};
        for (int i = 0; i < modes.length; i++) {
            // Consent is set before each screen, because a screen built without it stops at the
            // terms dialog.
            QRCodeUtils.setAuthNetPermission(true);
            SingleModelActivity screen = Robolectric.buildActivity(SingleModelActivity.class,
                    new Intent(app, SingleModelActivity.class).putExtra("mode", modes[i])).setup().get();
            run(300);
            assertEquals(1, screen.modeManager.getModels().size());
            assertSame(kinds[i], screen.modeManager.getCurrentModel().getClass());
        }
        QRCodeUtils.setAuthNetPermission(false);
        // Without consent the name-card screen shows the network terms dialog; its positive button
        // stores consent and the camera then previews.
        SingleModelActivity card = Robolectric.buildActivity(SingleModelActivity.class,
                new Intent(app, SingleModelActivity.class).putExtra("mode", 108)).setup().get();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.network_terms_tips),
                ((TextView) terms.findViewById(android.R.id.message)).getText().toString());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
        assertTrue(QRCodeUtils.hasAuthNetPermission());
        assertTrue(ShadowSceneCamera.show(scene(Color.GRAY)));
        card.finish();

        QRCodeUtils.setAuthNetPermission(false);
        // The negative button on the same dialog finishes the document screen and leaves consent
        // unset.
        SingleModelActivity document = Robolectric.buildActivity(SingleModelActivity.class,
                new Intent(app, SingleModelActivity.class).putExtra("mode", 103)).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(40);
        assertTrue(document.isFinishing());
        assertFalse(QRCodeUtils.hasAuthNetPermission());
    }

    @Test
    public void s5_theCameraPreviewsCapturesWhenStillTakesPhotosLightsAndZooms() throws Exception {
        // Mode 102 opens on the shopping mode, as the next assertion checks.
        ActivityController<CaptureActivity> controller = scanScreen(true, 102);
        CaptureActivity screen = controller.get();
        assertTrue(screen.modeManager.getCurrentModel() instanceof ShoppingModel);
        assertTrue(ShadowSceneCamera.show(scene(Color.DKGRAY)));
        // The parameters object is read after each action to see the flash mode and zoom the
        // screen set on the camera.
        Camera.Parameters parameters = ShadowSceneCamera.parameters();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

        // in the dark the light label shows; a tap on it lights the torch
        sensor(sensors, Sensor.TYPE_LIGHT, 10f, 0, 0);
        TextView light = screen.findViewById(R.id.flash_text);
        assertEquals(View.VISIBLE, light.getVisibility());
        // The tap turns the torch on and changes the label to the close text.
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        assertEquals(app.getString(R.string.tap_close), light.getText().toString());

        // two fingers moving apart zoom in by the part of the span they grew: 200 -> 300 px
        StartEnv.pinch(screen, 200, 300);
        // The span grows from 200 to 300 px, by half of its start, and the zoom set on the camera
        // is 15.
        assertEquals(15, parameters.getZoom());

        // held still past the mode's idle time, the frame is captured and goes to the crop screen
        holdStill(sensors);
        // started both reads and removes the capture's crop intent, so the later take-photo check
        // sees only its own intent.
        assertEquals(CropActivity.class.getName(), started(screen));

        // the take-photo button gives the mode the camera's picture
        controller.pause().resume();
        // After the pause and resume, 800 ms of looper time lets the preview run again before the
        // take-photo tap.
        run(800);
        assertTrue(ShadowSceneCamera.show(scene(Color.LTGRAY)));
        screen.findViewById(R.id.take_photo).performClick();
        run(100);
        assertEquals(CropActivity.class.getName(), started(screen));
    }

    @Test
    public void s6_aPictureFromTheGalleryGoesToTheCurrentMode() throws Exception {
        // Mode 103 is the document mode; the gallery button starts the gallery's own pick action
        // rather than a generic chooser.
        CaptureActivity screen = scanScreen(true, 103).get();
        screen.findViewById(R.id.choose_photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.vivo.gallery.ACTION_PICK", pick.getAction());
        File photo = new File(app.getCacheDir(), "page.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            scene(Color.WHITE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file comes back as a file URI; the crop intent's extras must carry its path.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(String.valueOf(crop.getExtras()), crop.getExtras().toString().contains(photo.getPath()));

        // without a gallery app nothing opens and the screen stays usable
        shadowOf(app.getPackageManager()).removeActivity(StartEnv.GALLERY_PICKER);
        // With the gallery picker removed the tap starts nothing, and touchLocked stays false, so
        // the screen still takes input.
        screen.findViewById(R.id.choose_photo).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.touchLocked);
    }

    @Test
    public void s7_settingsExplainTheModesShowTheTermsAndStoreAutoCapture() throws Exception {
        CaptureActivity screen = scanScreen(true, 0).get();
        screen.findViewById(R.id.question_mark).performClick();
        Intent help = shadowOf(screen).getNextStartedActivity();
        // The help button opens settings with 101 in the settings-from extra, and that same intent
        // builds both settings screens below.
        assertEquals(101, help.getIntExtra(ScanPresenter.settingsFromExtra, 0));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, help).setup();
        SettingsActivity settings = controller.get();
        List<String> shown = new ArrayList<>();
        // Every TextView under the settings root is gathered, so the mode names, terms entry and
        // version only need to appear as text somewhere in the tree.
        collectTexts(settings.findViewById(R.id.root), shown);
        assertTrue(shown.toString(), shown.containsAll(List.of("Scan code", "Objects", "Document", "Translate",
                "Shopping", "Questions", "Name card", "Network Service Terms", "V1.0.0")));

        // The terms entry shows the terms title and message; back leaves them before the switch is
        // checked.
        settings.findViewById(R.id.terms_service_item).performClick();
        run(100);
        assertEquals("Network Service Terms", ((TextView) settings.findViewById(R.id.terms_title)).getText().toString());
        assertTrue(((TextView) settings.findViewById(R.id.terms_message)).getText().toString().contains("Nothing is sent before you agree"));
        settings.onBackPressed();
        run(100);

        // Auto capture starts on; one tap stores it off through QRCodeUtils, and a new settings
        // screen reads the stored value back.
        BbkMoveBoolButton autoTake = settings.findViewById(R.id.auto_take_switch);
        assertTrue(autoTake.isChecked());
        autoTake.performClick();
        assertFalse(QRCodeUtils.isAutoTakePhoto());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, help).setup().get();
        assertFalse(((BbkMoveBoolButton) again.findViewById(R.id.auto_take_switch)).isChecked());
    }

    /**
     * Depth-first walk: a TextView adds its text, a ViewGroup recurses into each child in order,
     * and any other view adds nothing.
     */
    private static void collectTexts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void s8_aNewerVersionMarksHelpNotifiesAndDownloadsOnRequest() throws Exception {
        // Version 2, named 2.0.0, is published for this package so the screen's update check finds
        // a newer version; the phone-state permission is granted before the screen starts.
        ShellEndpoints.publish(app.getPackageName(), 2, "2.0.0");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        CaptureActivity screen = scanScreen(true, 0).get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once the notification is posted, the help button's drawable switches to the selector
        // with the dot.
        await("the update notification", () -> shadowOf(notifications).getNotification(234868462) != null);
        assertEquals(R.drawable.question_mark_with_dot_selector,
                shadowOf(((android.widget.ImageView) screen.findViewById(R.id.question_mark)).getDrawable()).getCreatedFromResId());

        // The notification's content intent carries the version; it is delivered below as a new
        // intent to a paused settings screen.
        Intent upgrade = shadowOf(shadowOf(notifications).getNotification(234868462).contentIntent).getSavedIntent();
        assertEquals("2.0.0", upgrade.getStringExtra("version"));
        // the notification is tapped while the settings are open; the upgrade asks for the
        // phone-state permission first
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
        // The log is cleared so the report check below sees only entries from this upgrade.
        ShadowLog.clear();
        controller.pause().newIntent(upgrade).resume();
        SettingsActivity settings = controller.get();
        // The settings screen's permission request is answered by hand with a grant, which lets
        // the download write package-2.0.0.apk into the cache's upgrade folder.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        File apk = new File(app.getCacheDir(), "upgrade/" + app.getPackageName() + "-2.0.0.apk");
        await("the download", apk::exists);
        await("the notification's version reported", () -> ShadowLog.getLogsForTag("VivoDataReport").stream()
                .anyMatch(item -> item.msg.contains("00003|039") && item.msg.contains("2.0.0")));
        // After the upgrade starts, the settings screen shows its version flag.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.upgrade_global_search_version_flag).getVisibility());
    }

    @Test
    public void s8_aVersionIsNotifiedAtMostThreeTimesAndNotTwiceInThreeDays() throws Exception {
        // The stored version_info reads version code@times shown@last time in millis, as the saved
        // 8@1@ prefix confirms, and needShowNotify decides from it.
        AutoUpdateUtils updates = AutoUpdateUtils.getInstance();
        AppUpdateInfo info = new AppUpdateInfo();
        info.vercode = 7;
        // The first check for code 7 allows a notice; once it is saved, a second check within
        // three days refuses.
        assertTrue("first", updates.needShowNotify(info, null));
        updates.saveUpdateInfo(info);
        assertFalse("again within three days", updates.needShowNotify(info, null));
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 3600 * 1000;
        // Two shows with the last one four days ago allow another notice; three shows of the same
        // age do not.
        versionInfo("7@2@" + fourDaysAgo);
        assertTrue("a second time after three days", updates.needShowNotify(info, null));
        versionInfo("7@3@" + fourDaysAgo);
        assertFalse("not a fourth time", updates.needShowNotify(info, null));
        // A higher code 8 is shown regardless of the old count, and saving it starts its count at
        // 1.
        info.vercode = 8;
        assertTrue("a newer version", updates.needShowNotify(info, null));
        updates.saveUpdateInfo(info);
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getString("version_info", "").startsWith("8@1@"));
    }

    /**
     * commit writes synchronously, so the next needShowNotify reads the new value.
     */
    private void versionInfo(String value) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("version_info", value).commit();
    }

    @Test
    public void s9_withoutNetworkADialogOffersTheSettings_usageIsReportedOnlyWithConsent() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the code-scanning screen shows no dialog, while the document
        // screen (103) shows one whose positive button opens the system settings.
        shadowOf(network).setActiveNetworkInfo(null);
        CaptureActivity qr = scanScreen(true, 0).get();
        assertNull("the QR mode scans without a dialog", ShadowDialog.getLatestDialog());
        qr.finish();
        CaptureActivity document = scanScreen(true, 103).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(40);
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(document).getNextStartedActivity().getAction());

        // Usage reports: none without consent, exactly one with it.
        assertEquals(0, usageReports(false));
        assertEquals(1, usageReports(true));
    }

    /**
     * Builds a scan screen with or without consent, destroys it, and counts the log entries under
     * the VivoDataReport tag that carry the report key; the log is cleared first so each call
     * counts only its own screen.
     */
    private int usageReports(boolean consent) throws Exception {
        ShadowLog.clear();
        ActivityController<CaptureActivity> controller = scanScreen(consent, 0);
        // The real sleeps, unlike run, give time to work outside the main looper, before the
        // screen is torn down and before the log is read.
        Thread.sleep(20);
        controller.pause().stop().destroy();
        run(300);
        Thread.sleep(200);
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VivoDataReport")) {
            reports += item.msg.contains("00005|039") ? 1 : 0;
        }
        return reports;
    }

    @Test
    public void theCameraRunsOnlyResumedWithConsent_andStillnessCapturesOnlyWithNetwork() throws Exception {
        // Pausing closes the camera, so show returns false; resuming with 300 ms of looper time
        // opens it again.
        ActivityController<CaptureActivity> controller = scanScreen(true, 102);
        CaptureActivity screen = controller.get();
        assertTrue(ShadowSceneCamera.show(scene(Color.GRAY)));
        controller.pause();
        run(100);
        assertFalse("paused, the camera is closed", ShadowSceneCamera.show(scene(Color.GRAY)));
        controller.resume();
        run(300);
        assertTrue(ShadowSceneCamera.show(scene(Color.GRAY)));

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once the network is gone, holding still starts no capture, unlike s5, where the same
        // stillness opens the crop screen.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.isSensorEnabled();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        holdStill(sensors);
        assertNull("no capture without network", started(screen));
    }

    @Test
    public void theIntentsModeIsAKnownModeOrNone_aLinksModeIsTakenAsGiven() {
        // Pairs of given mode extra and parsed mode id: 101 and 201 pass as they are, 105 becomes
        // 107, and 110 and 0 give 0.
        int[][] extras = {{101, 101}, {201, 201}, {105, 107}, {110, 0}, {0, 0}};
        for (int[] extra : extras) {
            assertEquals(extra[1], new IntentModeParser(new Intent().putExtra("mode", extra[0])).getModelId());
        }
        // A link's mode goes through the same 105-to-107 step and its subMode is read; an unlisted
        // 111 in a link is kept as given.
        IntentModeParser link = new IntentModeParser(new Intent(Intent.ACTION_VIEW,
                Uri.parse("scanner://scan?mode=105&subMode=2")));
        assertEquals(107, link.getModelId());
        assertEquals(2, link.getSubMode());
        assertEquals(111, new IntentModeParser(new Intent(Intent.ACTION_VIEW,
                Uri.parse("scanner://scan?mode=111"))).getModelId());
        assertEquals("a known extra wins over the link", 103, new IntentModeParser(new Intent(Intent.ACTION_VIEW,
                Uri.parse("scanner://scan?mode=104")).putExtra("mode", 103)).getModelId());
    }

    @Test
    public void s10_theBlurScreenIsDeclaredAndStarts() {
        Intent blur = new Intent().setClassName(app, VivoBlurActivity.class.getName());
        // A resolved activity means the blur screen is declared in the manifest; starting it from
        // the application context needs the new-task flag.
        assertNotNull(app.getPackageManager().resolveActivity(blur, 0));
        app.startActivity(blur.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(blur.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
    }
}
