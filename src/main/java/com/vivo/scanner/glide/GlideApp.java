package com.vivo.scanner.glide;

import android.content.Context;
import android.support.annotation.NonNull;

public final class GlideApp {
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // The result is cast, so this call must return a GlideRequests instance.
        return (GlideRequests) com.bumptech.glide.e.b(context);
    }
}
