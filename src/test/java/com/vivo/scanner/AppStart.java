package com.vivo.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.scanner.view.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.QrEndpoints;
import standin.ShadowSceneCamera;

/**
 * The start command (not part of the test run): launches the app under Robolectric, its host here,
 * and acts as its user. System properties: start.activity (class name; default the manifest's
 * launcher), start.extras ("key=value,key=value"; ints are passed as int), start.mode (the mode
 * to open, as the intent's "mode" extra: 101 QR, 102 shopping, 103 document, 104 translate,
 * 106 question, 107 object, 108 name card, 109 WLAN alone, 201 QR alone), start.scene (a picture file put
 * before the camera), start.image (a picture file: chosen from the gallery in that mode), start.consent ("continue" (default) or "exit": the answer to
 * the consent screen), start.rules (a rule file that the rule server has published),
 * start.touch (the user's taps and gestures on the screen shown, in turn: "tap:VIEW_ID",
 * "pinch:FROM:TO" (two fingers' span in px), "drag:X1:Y1:X2:Y2", joined by ","), start.wait
 * (ms to let the loopers run on each screen), start.wait.hop (ms to wait for a screen to open the
 * next one).
 * Each screen the app opens is followed; the last one is printed and saved as a screenshot. The
 * latest toast, a showing dialog and what the app hands to another app are printed too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AppStart {
    private static final long WAIT = Long.getLong("start.wait", 1500);
    private static Toast lastToast;

    @Test
    public void start() throws Exception {
        // frames (and the endless bubble animation) run only as the main looper's clock goes on
        ShadowChoreographer.setPaused(true);
        System.out.println("stand-in server: " + StartEnv.prepare());
        String rules = System.getProperty("start.rules", "");
        if (!rules.isEmpty()) {
            QrEndpoints.publishRules(new String(Files.readAllBytes(Paths.get(rules)), StandardCharsets.UTF_8));
        }
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            name = intent.getComponent().getClassName();
        } else {
            intent = new Intent().setClassName(app, name);
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq), value = pair.substring(eq + 1);
                if (value.matches("-?\\d+")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        String mode = System.getProperty("start.mode", "");
        if (!mode.isEmpty()) {
            intent.putExtra("mode", Integer.parseInt(mode));
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        Activity shown = controller.get();
        run();
        answerConsent(controller, System.getProperty("start.consent", "continue"));
        String scene = System.getProperty("start.scene", "");
        if (!scene.isEmpty()) {
            // the picture before the camera, the phone held still: a few preview frames of it,
            // once the camera previews
            Bitmap picture = BitmapFactory.decodeFile(new File(scene).getAbsolutePath());
            long until = System.currentTimeMillis() + Long.getLong("start.wait.hop", 10000);
            for (int frame = 0; frame < 5 && System.currentTimeMillis() < until; ) {
                if (ShadowSceneCamera.show(picture)) {
                    if (frame++ == 0) {
                        StartEnv.holdStill(app.getSystemService(SensorManager.class));
                    }
                    run();
                } else {
                    idle(100);
                }
            }
        }
        String image = System.getProperty("start.image", "");
        if (!image.isEmpty() && !shown.isFinishing()) {
            System.out.println("gallery asked: " + StartEnv.pick(shown, Uri.fromFile(new File(image).getAbsoluteFile())));
            run();
        }
        shown = follow(shown);
        for (String step : System.getProperty("start.touch", "").split(",")) {
            if (!step.isEmpty()) {
                touch(shown, step.split(":"));
                run();
                shown = follow(shown);
            }
        }
        print(shown);
        View decor = shown.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // a screen is black where nothing is drawn (a camera preview before its first frame)
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /** Follows each screen of the app that opens from here on; returns the last. */
    private static Activity follow(Activity shown) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int hop = 0; hop < 6; hop++) {
            Intent next = awaitStarted(shown);
            if (next == null) {
                View search = shown.findViewById(R.id.search_image);
                if (search != null && search.isShown()) {
                    // the crop screen waits for a tap on its search button
                    search.performClick();
                    next = awaitStarted(shown);
                }
            }
            if (next == null) {
                break;
            }
            print(shown);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // the system's permission dialog: the user allows
                ShadowActivity.PermissionsRequest request = shadowOf(shown).getLastRequestedPermission();
                shadowOf(app).grantPermissions(request.requestedPermissions);
                System.out.println("permissions allowed: " + String.join(", ", request.requestedPermissions));
                shown.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
                run();
                continue;
            }
            if (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                // another app takes it: the one the intent resolves to
                ResolveInfo taker = app.getPackageManager().resolveActivity(next, 0);
                System.out.println("it handed to another app (" + (taker == null ? "none takes it"
                        : taker.activityInfo.packageName) + "): " + next.getAction() + " " + next.getDataString());
                Bundle extras = next.getExtras();
                for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
                    System.out.println("  " + key + " = " + extras.get(key));
                }
                break;
            }
            System.out.println("it started " + next.getComponent().flattenToShortString());
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            run();
        }
        return shown;
    }

    /** One tap or gesture of the user on the screen (see start.touch). */
    private static void touch(Activity shown, String[] step) throws InterruptedException {
        System.out.println("touch: " + String.join(":", step));
        if (step[0].equals("tap")) {
            int id = shown.getResources().getIdentifier(step[1], "id", shown.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            view = view != null ? view : shown.findViewById(id);
            if (view == null) {
                System.out.println("no view " + step[1] + " on this screen");
            } else {
                view.performClick();
            }
            return;
        }
        float[] at = new float[step.length - 1];
        for (int i = 0; i < at.length; i++) {
            at[i] = Float.parseFloat(step[i + 1]);
        }
        if (step[0].equals("pinch")) {
            StartEnv.pinch(shown, at[0], at[1]);
            Camera.Parameters camera = ShadowSceneCamera.parameters();
            if (camera != null) {
                System.out.println("camera zoom: " + camera.getZoom() + " of " + camera.getMaxZoom());
            }
        } else if (step[0].equals("drag")) {
            // one finger from the first point to the second in ten moves
            long down = SystemClock.uptimeMillis();
            shown.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
            for (int i = 1; i <= 10; i++) {
                idle(50);
                shown.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        at[0] + (at[2] - at[0]) * i / 10, at[1] + (at[3] - at[1]) * i / 10, 0));
            }
            shown.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[2], at[3], 0));
        }
    }

    /**
     * Answers the consent screen (CaptureActivity) or the consent dialog (SingleModelActivity). The
     * consent screen covers the scan screen, which stops, and starts again on its return before
     * the answer arrives, as on a phone.
     */
    private static void answerConsent(ActivityController<? extends Activity> controller, String answer) throws Exception {
        Activity shown = controller.get();
        Intent guide = shadowOf(shown).peekNextStartedActivity();
        if (guide != null && guide.getComponent() != null
                && guide.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            shadowOf(shown).getNextStartedActivity();
            controller.pause();
            Activity screen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
            controller.stop();
            print(screen);
            if (!answer.equals("continue") && !answer.equals("exit")) {
                return;
            }
            screen.findViewById(answer.equals("exit") ? R.id.exit_btn : R.id.use_it_now).performClick();
            System.out.println("consent: " + answer);
            controller.restart();
            shadowOf(shown).receiveResult(guide, shadowOf(screen).getResultCode(),
                    shadowOf(screen).getResultIntent());
            if (!shown.isFinishing()) {
                controller.resume();
            }
            run();
        } else if (ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            print(dialog.getWindow().getDecorView());
            dialog.getButton(answer.equals("exit") ? DialogInterface.BUTTON_NEGATIVE
                    : DialogInterface.BUTTON_POSITIVE).performClick();
            System.out.println("consent: " + answer);
            run();
        }
    }

    /** The screen the activity starts within start.wait.hop ms (10 s), or null. */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        long until = System.currentTimeMillis() + Long.getLong("start.wait.hop", 10000);
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void run() throws InterruptedException {
        idle(WAIT);
    }

    private static void idle(long ms) throws InterruptedException {
        long until = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < until) {
            // the main looper's clock goes along with the time waited
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) {
        System.out.println("activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("view: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
