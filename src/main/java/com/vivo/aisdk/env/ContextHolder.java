package com.vivo.aisdk.env;

import android.content.Context;

/** The application context the SDK was initialised with. */
public final class ContextHolder {
    private static volatile Context context;

    private ContextHolder() {
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
