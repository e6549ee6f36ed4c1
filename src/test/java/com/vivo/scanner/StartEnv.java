package com.vivo.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.evrovan.translate.service.TranslateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
