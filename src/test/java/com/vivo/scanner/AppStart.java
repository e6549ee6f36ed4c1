package com.vivo.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.scanner.view.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import standin.ShadowSceneCamera;

/**
 * The start command (not part of the test run): launches the app under Robolectric, its host here,
 * and acts as its user. System properties: start.activity (class name; default the manifest's
 * launcher), start.extras ("key=value,key=value"; ints are passed as int), start.mode (the mode
 * to open, as the intent's "mode" extra: 101 QR, 102 shopping, 103 document, 104 translate,
 * 106 question, 107 object, 108 name card, 109 WLAN alone, 201 QR alone), start.scene (a picture file put
 * before the camera), start.image (a picture file: chosen from the gallery in that mode), start.consent ("continue" (default) or "exit": the answer to
 * the consent screen), start.wait (ms to let the loopers run on each screen), start.wait.hop (ms to
 * wait for a screen to open the next one).
 * Each screen the app opens is followed; the last one is printed and saved as a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AppStart {
    private static final long WAIT = Long.getLong("start.wait", 1500);

    @Test
    public void start() throws Exception {
        // frames (and the endless bubble animation) run only as the main looper's clock goes on
        ShadowChoreographer.setPaused(true);
        System.out.println("stand-in server: " + StartEnv.prepare());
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
        Activity shown = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        run();
        answerConsent(shown, System.getProperty("start.consent", "continue"));
        String scene = System.getProperty("start.scene", "");
        if (!scene.isEmpty()) {
            // the picture before the camera: a few preview frames of it
            Bitmap picture = BitmapFactory.decodeFile(new File(scene).getAbsolutePath());
            for (int frame = 0; frame < 5 && ShadowSceneCamera.show(picture); frame++) {
                run();
            }
        }
        String image = System.getProperty("start.image", "");
        if (!image.isEmpty() && !shown.isFinishing()) {
            System.out.println("gallery asked: " + StartEnv.pick(shown, Uri.fromFile(new File(image).getAbsoluteFile())));
            run();
        }
        // each screen of the app that opens from here on is shown in turn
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
            if (next == null || next.getComponent() == null) {
                break;
            }
            print(shown);
            System.out.println("it started " + next.getComponent().flattenToShortString());
            if (!next.getComponent().getPackageName().equals(app.getPackageName())) {
                break;
            }
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            run();
        }
        print(shown);
        View decor = shown.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // a screen is black where nothing is drawn (the camera preview, which Robolectric lacks)
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /** Answers the consent screen (CaptureActivity) or the consent dialog (SingleModelActivity). */
    private static void answerConsent(Activity shown, String answer) throws Exception {
        Intent guide = shadowOf(shown).peekNextStartedActivity();
        if (guide != null && guide.getComponent() != null
                && guide.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            shadowOf(shown).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
            print(screen);
            if (!answer.equals("continue") && !answer.equals("exit")) {
                return;
            }
            screen.findViewById(answer.equals("exit") ? R.id.exit_btn : R.id.use_it_now).performClick();
            System.out.println("consent: " + answer);
            shadowOf(shown).receiveResult(guide, shadowOf(screen).getResultCode(),
                    shadowOf(screen).getResultIntent());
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
        long until = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < until) {
            // the main looper's clock goes along with the time waited
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) {
        System.out.println("activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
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
