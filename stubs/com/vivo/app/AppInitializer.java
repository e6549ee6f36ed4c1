/*
 * Stand-in for the vendor app framework's initializer (outside code that no registry serves): it
 * keeps the application for the framework's later calls.
 */
package com.vivo.app;

import android.app.Application;

public final class AppInitializer {
    private static Application application;

    private AppInitializer() {
    }

    public static void init(Application app) {
        application = app;
    }
}
