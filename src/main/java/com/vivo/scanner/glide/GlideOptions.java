package com.vivo.scanner.glide;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Each single-letter override forwards to a named final method. That method calls the super
 * overload and casts the result back, so chained calls keep the GlideOptions type. The casts hold
 * only if the base methods return an object of this class.
 */
public final class GlideOptions extends com.bumptech.glide.request.g implements Cloneable {
    @Override
    @CheckResult
    public com.bumptech.glide.request.g a() {
        // a() and clone() both go through copy(), so both return GlideOptions.
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g a(@FloatRange(from = 0.0, to = 1.0) float value) {
        // value must lie between 0 and 1, as the annotation states.
        return fraction(value);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g a(@DrawableRes int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g a(int width, int height) {
        // The arguments are passed on in the same width, height order.
        return size(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g a(@NonNull Priority priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g a(@NonNull com.bumptech.glide.load.d option, @NonNull Object value) {
        // The value type must match the option's type parameter, which the typed set method
        // enforces.
        return set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g a(@NonNull com.bumptech.glide.load.h setting) {
        return bitmapSetting(setting);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g a(@NonNull DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g a(@NonNull com.bumptech.glide.request.g options) {
        return apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g a(boolean flag) {
        return firstFlag(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g b(@DrawableRes int resourceId) {
        return secondDrawable(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g b(@NonNull com.bumptech.glide.load.c setting) {
        return loadSetting(setting);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g b(@NonNull com.bumptech.glide.load.engine.h setting) {
        return engineSetting(setting);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g b(@NonNull Class type) {
        return forType(type);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g b(boolean flag) {
        return secondFlag(flag);
    }

    @Override
    @CheckResult
    public Object clone() {
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g d() {
        return firstPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g e() {
        return secondPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g f() {
        return thirdPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g g() {
        return fourthPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.g h() {
        return fifthPreset();
    }

    @Override
    @NonNull
    public com.bumptech.glide.request.g i() {
        return firstInPlace();
    }

    @Override
    @NonNull
    public com.bumptech.glide.request.g j() {
        return secondInPlace();
    }

    /**
     * Every named method must call the base overload through super. An unqualified call would
     * dispatch to the override above and recurse without end. For example, a(value) here would run
     * a(float), which calls fraction again.
     */
    @CheckResult
    @NonNull
    public final GlideOptions fraction(@FloatRange(from = 0.0, to = 1.0) float value) {
        return (GlideOptions) super.a(value);
    }

    @CheckResult
    @NonNull
    public final GlideOptions firstFlag(boolean flag) {
        return (GlideOptions) super.a(flag);
    }

    @CheckResult
    @NonNull
    public final GlideOptions engineSetting(@NonNull com.bumptech.glide.load.engine.h setting) {
        return (GlideOptions) super.b(setting);
    }

    @CheckResult
    @NonNull
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    public final GlideOptions placeholder(@DrawableRes int resourceId) {
        return (GlideOptions) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideOptions secondDrawable(@DrawableRes int resourceId) {
        return (GlideOptions) super.b(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideOptions secondFlag(boolean flag) {
        return (GlideOptions) super.b(flag);
    }

    @CheckResult
    @NonNull
    public final GlideOptions size(int width, int height) {
        return (GlideOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideOptions loadSetting(@NonNull com.bumptech.glide.load.c setting) {
        return (GlideOptions) super.b(setting);
    }

    @CheckResult
    public final GlideOptions copy() {
        // The cast requires the base a() to keep the runtime class of this object.
        return (GlideOptions) super.a();
    }

    @CheckResult
    @NonNull
    public final <T> GlideOptions set(@NonNull com.bumptech.glide.load.d<T> option, @NonNull T value) {
        return (GlideOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideOptions forType(@NonNull Class<?> type) {
        return (GlideOptions) super.b(type);
    }

    @CheckResult
    @NonNull
    public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions firstPreset() {
        return (GlideOptions) super.d();
    }

    @CheckResult
    @NonNull
    public final GlideOptions secondPreset() {
        return (GlideOptions) super.e();
    }

    @CheckResult
    @NonNull
    public final GlideOptions thirdPreset() {
        return (GlideOptions) super.f();
    }

    @CheckResult
    @NonNull
    public final GlideOptions fourthPreset() {
        return (GlideOptions) super.g();
    }

    /**
     * Only Bitmap settings are accepted here, although the override above takes an untyped
     * setting.
     */
    @CheckResult
    @NonNull
    public final GlideOptions bitmapSetting(@NonNull com.bumptech.glide.load.h<Bitmap> setting) {
        return (GlideOptions) super.a(setting);
    }

    @CheckResult
    @NonNull
    public final GlideOptions fifthPreset() {
        return (GlideOptions) super.h();
    }

    @CheckResult
    @NonNull
    public final GlideOptions apply(@NonNull com.bumptech.glide.request.g options) {
        return (GlideOptions) super.a(options);
    }

    @NonNull
    public final GlideOptions firstInPlace() {
        return (GlideOptions) super.i();
    }

    @NonNull
    public final GlideOptions secondInPlace() {
        return (GlideOptions) super.j();
    }
}
