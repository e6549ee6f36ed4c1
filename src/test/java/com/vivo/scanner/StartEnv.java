package com.vivo.scanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.translate.service.TranslateService;
import com.vivo.aisdk.ir.offline.OfflineIrManager;
import com.vivo.aisdk.nmt.impl.OfflineNmt;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.view.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AiService;
import standin.ShadowSceneCamera;
import standin.StandInServer;

/**
 * What the start command and the tests set up before the app runs (the stand-ins of stubs/), and
 * the user's steps that the tests share.
 */
public final class StartEnv {
    /** The gallery app's picker, which the scan screen's "choose photo" starts. */
    public static final ComponentName GALLERY_PICKER =
            new ComponentName("com.vivo.gallery", "com.vivo.gallery.PickActivity");

    private StartEnv() {
    }

    /**
     * Starts the stand-in server and points the setting at it; makes the services that the app
     * binds reachable, as the system would start them. Returns the server's base URL.
     */
    public static String prepare() {
        Application app = RuntimeEnvironment.getApplication();
        bindable(new Intent("com.evrovan.translate").setClassName(app, TranslateService.class.getName()),
                Robolectric.setupService(TranslateService.class));
        // the on-device AI service (com.vivo.aiservice, at the version the AI SDK needs for its
        // image recognition and translation calls); the AI SDK's bindings of an earlier run in
        // this JVM are dropped, so that it binds to this run's service
        AiService aiService = Robolectric.setupService(AiService.class);
        bindable(new Intent(AiService.IR_ACTION).setPackage(AiService.PACKAGE), aiService);
        bindable(new Intent(AiService.NMT_ACTION).setPackage(AiService.PACKAGE), aiService);
        installPackage(AiService.PACKAGE, 2001, new Bundle());
        ShadowSceneCamera.reset();
        // the system grants the manifest's normal permissions at install
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        // the device: its contacts app (which takes name cards), its Wi-Fi settings app (which
        // takes networks from QR codes), its app store (which shows an app's page), its light,
        // motion and rotation sensors, and the gallery app's picker
        Bundle cardScan = new Bundle();
        cardScan.putBoolean("support_card_scan", true);
        installPackage("com.android.contacts", 0, cardScan);
        Bundle qrCodes = new Bundle();
        qrCodes.putInt("com.vivo.wifisettings.QR_CODE", 1);
        installPackage("com.android.wifisettings", 0, qrCodes);
        IntentFilter newContact = new IntentFilter("vivo.contacts.receive_result");
        newContact.addAction("com.android.contacts.action.LIST_ALL_CONTACTS");
        install("com.android.contacts", newContact);
        install("com.bbk.appstore", view("market"));
        // its network (the last connectivity state goes to each new receiver), its storage with
        // free space, and its media player (every clip plays for one second)
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_LIGHT, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE}) {
            if (sensors.getDefaultSensor(type) == null) {
                shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
            }
        }
        IntentFilter pick = new IntentFilter("com.vivo.gallery.ACTION_PICK");
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pick.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(GALLERY_PICKER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(GALLERY_PICKER, pick);
        OfflineIrManager.getInstance().release();
        OfflineNmt.getInstance().release();
        try {
            return StandInServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An installed package of the device, at this version, with this meta-data. */
    private static void installPackage(String pkg, int versionCode, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = metaData;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void bindable(Intent intent, Service service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(service, service.getClass()), service.onBind(intent));
    }

    // The user's steps that the tests share.

    /** Lets the loopers run for ms (the main looper's clock goes along, faster than real time). */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * Lets the loopers run until the condition holds (30 s at most); the clock goes along, no
     * faster than real time, so that the requests' timeouts hold.
     */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
        }
    }

    /** Consent given and the permissions that the scan screen asks for granted. */
    public static void consent() {
        QRCodeUtils.setAuthNetPermission(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
    }

    /** The launcher's scan screen, with consent given or not, in the intent's mode (0: none). */
    public static ActivityController<CaptureActivity> scanScreen(boolean consent, int mode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QRCodeUtils.setAuthNetPermission(consent);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (mode != 0) {
            intent.putExtra("mode", mode);
        }
        ActivityController<CaptureActivity> screen =
                Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        run(800);
        return screen;
    }

    /** Picks the picture in the capture screen's gallery; returns the screen's request to the gallery. */
    public static Intent pick(Activity capture, Uri picture) {
        capture.findViewById(R.id.choose_photo).performClick();
        Intent chooser = shadowOf(capture).getNextStartedActivity();
        shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        return chooser;
    }

    /** The screen that this activity starts next (waiting for it). */
    public static Intent next(Activity activity) throws InterruptedException {
        await("a screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next activity that the app started, of this type (any for null), waiting for it. */
    public static Intent nextStarted(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(type == null ? "a screen" : type.getSimpleName(), () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && (type == null || type.getName().equals(intent.getComponent().getClassName()))) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the activity of this type that the app started (waiting for it), as the system would. */
    public static <T extends Activity> T launch(Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, nextStarted(type)).setup().get();
    }

    /** An app of the device with one activity, which takes the filter's intents. */
    public static void install(String pkg, IntentFilter filter) {
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(activity);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
    }

    public static IntentFilter view(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        return filter;
    }

    /** A reading of the sensor of this type, which goes to the listeners of that sensor. */
    public static void sensor(SensorManager sensors, int type, float... values) throws InterruptedException {
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
        run(20);
    }

    /** The phone held still, as the stillness auto-capture senses it. */
    public static void holdStill(SensorManager sensors) throws InterruptedException {
        sensor(sensors, Sensor.TYPE_GYROSCOPE, 0f, 0f, 0f);
        sensor(sensors, Sensor.TYPE_GYROSCOPE, 0f, 0f, 0f);
        run(2100);
        sensor(sensors, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
    }

    /**
     * Two fingers on the screen's middle, one held and the other moving away (or nearer), from
     * one span to the other.
     */
    public static void pinch(Activity screen, float from, float to) throws InterruptedException {
        View decor = screen.getWindow().getDecorView();
        float x = (decor.getWidth() - from) / 2f, y = decor.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        float[] spans = {from, to, to};
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 3; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = x;
            b.x = x + spans[i];
            a.y = y;
            b.y = y;
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], 2, ids,
                    new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
            run(100);
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
