package com.vivo.scanner;

import standin.StandInServer;

/** What the start command and the tests set up before the app runs: the stand-ins of stubs/. */
public final class StartEnv {
    private StartEnv() {
    }

    /** Starts the stand-in server and points the setting at it; returns its base URL. */
    public static String prepare() {
        try {
            return StandInServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
