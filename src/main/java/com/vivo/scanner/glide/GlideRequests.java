package com.vivo.scanner.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.i;
import com.bumptech.glide.manager.l;

/**
 * Each override forwards to a named method that returns GlideRequest, so callers keep the typed
 * request.
 */
public class GlideRequests extends i {
    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@Nullable String string) {
        return loadString(string);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h f() {
        return asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h g() {
        return asDrawable();
    }

    public GlideRequests(@NonNull com.bumptech.glide.e glide, @NonNull com.bumptech.glide.manager.h treeNode, @NonNull l manager, @NonNull Context context) {
        super(glide, treeNode, manager, context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        // Builds the request directly from fields a and b instead of calling super, so the result
        // is always a GlideRequest.
        return new GlideRequest(this.a, this, resourceClass, this.b);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.g();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadString(@Nullable String string) {
        return (GlideRequest) super.a(string);
    }

    @Override
    protected void a(@NonNull com.bumptech.glide.request.g options) {
        if (options instanceof GlideOptions) {
            super.a(options);
        } else {
            super.a((new GlideOptions()).apply(options));
        }
    }
}
