package com.vivo.scanner.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.i;

import java.io.File;

/**
 * Each single-letter override forwards to a named method that calls super and casts back to
 * GlideRequest, so chained calls keep the TranscodeType. The named methods must use super, because
 * an unqualified call would loop back through these overrides.
 */
public class GlideRequest<TranscodeType> extends com.bumptech.glide.h<TranscodeType> implements Cloneable {
    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@Nullable com.bumptech.glide.request.f requestListener) {
        return addListener(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@NonNull com.bumptech.glide.request.g requestOptions) {
        return apply(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@Nullable File model) {
        return loadFile(model);
    }

    /**
     * a(File), a(Object) and a(String) resolve by static type. A bare null literal is ambiguous at
     * compile time and must be cast.
     */
    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@Nullable Object object) {
        return loadObject(object);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@Nullable String model) {
        return loadString(model);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.h b() {
        // b() and clone() both go through cloneRequest.
        return cloneRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h b(@Nullable com.bumptech.glide.request.f requestListener) {
        return thumbnail(requestListener);
    }

    @Override
    @CheckResult
    public Object clone() {
        return cloneRequest();
    }

    /**
     * Package-private, so outside this package instances come from GlideRequests.asType.
     */
    GlideRequest(@NonNull com.bumptech.glide.e glide, @NonNull i requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * placeholder(int) exists only on GlideOptions. If this.a() is already a GlideOptions it is
     * used directly. Otherwise field b is applied to a new GlideOptions first. Either way the
     * result is stored in b and this request is returned for chaining.
     */
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        if (this.a() instanceof GlideOptions) {
            this.b = ((GlideOptions) this.a()).placeholder(resourceId);
        } else {
            this.b = (new GlideOptions()).apply(this.b).placeholder(resourceId);
        }
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> apply(@NonNull com.bumptech.glide.request.g requestOptions) {
        return (GlideRequest) super.a(requestOptions);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> addListener(@Nullable com.bumptech.glide.request.f<TranscodeType> requestListener) {
        return (GlideRequest) super.a(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> thumbnail(@Nullable com.bumptech.glide.request.f<TranscodeType> requestListener) {
        return (GlideRequest) super.b(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadObject(@Nullable Object object) {
        return (GlideRequest) super.a(object);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadString(@Nullable String model) {
        return (GlideRequest) super.a(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadFile(@Nullable File model) {
        return (GlideRequest) super.a(model);
    }

    @CheckResult
    public GlideRequest<TranscodeType> cloneRequest() {
        return (GlideRequest) super.b();
    }
}
