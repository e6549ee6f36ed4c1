package com.vivo.scanner;

import static org.robolectric.Shadows.shadowOf;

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

import com.evrovan.translate.service.TranslateService;
import com.vivo.aisdk.ir.offline.OfflineIrManager;
import com.vivo.aisdk.nmt.impl.OfflineNmt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import standin.AiService;
import standin.ShadowSceneCamera;
import standin.StandInServer;

/** What the start command and the tests set up before the app runs: the stand-ins of stubs/. */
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
        PackageInfo info = new PackageInfo();
        info.packageName = AiService.PACKAGE;
        info.versionCode = 2001;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = AiService.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowSceneCamera.reset();
        // the system grants the manifest's normal permissions at install
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        // the device: its contacts app (which takes name cards), its light, motion and rotation
        // sensors, and the gallery app's picker
        PackageInfo contacts = new PackageInfo();
        contacts.packageName = "com.android.contacts";
        contacts.applicationInfo = new ApplicationInfo();
        contacts.applicationInfo.packageName = contacts.packageName;
        contacts.applicationInfo.metaData = new android.os.Bundle();
        contacts.applicationInfo.metaData.putBoolean("support_card_scan", true);
        shadowOf(app.getPackageManager()).installPackage(contacts);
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

    private static void bindable(Intent intent, Service service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(service, service.getClass()), service.onBind(intent));
    }
}
