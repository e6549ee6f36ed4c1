package com.vivo.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.evrovan.translate.service.TranslateService;
import com.vivo.aisdk.ir.offline.OfflineIrManager;
import com.vivo.aisdk.nmt.impl.OfflineNmt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AiService;
import standin.StandInServer;

/** What the start command and the tests set up before the app runs: the stand-ins of stubs/. */
public final class StartEnv {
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
