package com.vivo.scanner.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Each override forwards to a named method that calls super and casts back to GlideRequest, so
 * chained calls keep the TranscodeType. The named methods must use super, because an unqualified
 * call would loop back through these overrides.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest) super.listener(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable File model) {
        return loadFile(model);
    }

    /**
     * load(File), load(Object) and load(String) resolve by static type. A bare null literal is
     * ambiguous at compile time and must be cast.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable Object object) {
        return loadObject(object);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable String model) {
        return loadString(model);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        return cloneRequest();
    }

    /**
     * Package-private, so outside this package instances come from GlideRequests.asType.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * placeholder(int) exists only on GlideOptions. If getMutableOptions() is already a
     * GlideOptions it is used directly. Otherwise requestOptions is applied to a new GlideOptions
     * first. Either way the result is stored in requestOptions and this request is returned.
     */
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        if (this.getMutableOptions() instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions) this.getMutableOptions()).placeholder(resourceId);
        } else {
            this.requestOptions = (new GlideOptions()).apply(this.requestOptions).placeholder(resourceId);
        }
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> apply(@NonNull RequestOptions requestOptions) {
        return (GlideRequest) super.apply(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest) super.addListener(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadObject(@Nullable Object object) {
        return (GlideRequest) super.load(object);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadString(@Nullable String model) {
        return (GlideRequest) super.load(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadFile(@Nullable File model) {
        return (GlideRequest) super.load(model);
    }

    @CheckResult
    public GlideRequest<TranscodeType> cloneRequest() {
        return (GlideRequest) super.clone();
    }
}
