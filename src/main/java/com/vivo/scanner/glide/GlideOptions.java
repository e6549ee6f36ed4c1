/*
 * Subclass of Glide's RequestOptions whose setters all return GlideOptions, so GlideRequest and
 * GlideRequests can hold and chain this type without losing it. Base methods that need a distinct
 * name are overridden to forward to a final helper, and the helper calls super. Base methods
 * without such a helper, like priority, placeholder, set, downsample and apply, are overridden
 * once and cast the super result directly. Plain RequestOptions are brought into this type by
 * applying them to a new GlideOptions.
 */
package com.vivo.scanner.glide;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each override below forwards to a named final method. That method calls the super
 * overload and casts the result back, so chained calls keep the GlideOptions type. The casts hold
 * only if the base methods return an object of this class.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * The FloatRange mark states 0 to 1 as the expected range, but nothing here checks it; the
     * value reaches the base method unchanged.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        return fraction(value);
    }

    /**
     * Width and height pass through size unchanged to the base override.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions override(int width, int height) {
        return size(width, height);
    }

    /**
     * The raw Transformation is handed to bitmapSetting, which declares Transformation of Bitmap,
     * so this is an unchecked pass of whatever transformation the caller gives.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions transform(@NonNull Transformation setting) {
        return bitmapSetting(setting);
    }

    /**
     * The two boolean helpers are paired by name: firstFlag carries onlyRetrieveFromCache and
     * secondFlag carries skipMemoryCache.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        return firstFlag(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions error(@DrawableRes int resourceId) {
        return secondDrawable(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions signature(@NonNull Key setting) {
        return loadSetting(setting);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy setting) {
        return engineSetting(setting);
    }

    /**
     * A raw Class is passed on to forType, which accepts any Class.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions decode(@NonNull Class type) {
        return forType(type);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions skipMemoryCache(boolean flag) {
        return secondFlag(flag);
    }

    @Override
    @CheckResult
    public GlideOptions clone() {
        // clone() goes through copy(), so it returns a GlideOptions.
        return copy();
    }

    /**
     * The five preset helpers map in order to optionalCenterCrop, optionalFitCenter, fitCenter,
     * optionalCenterInside and dontAnimate.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalCenterCrop() {
        return firstPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalFitCenter() {
        return secondPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions fitCenter() {
        return thirdPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalCenterInside() {
        return fourthPreset();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions dontAnimate() {
        return fifthPreset();
    }

    /**
     * Unlike the other setters, lock and autoClone carry no CheckResult mark, because the base
     * methods act on this same instance, so ignoring the return value loses nothing.
     */
    @Override
    @NonNull
    public GlideOptions lock() {
        return firstInPlace();
    }

    @Override
    @NonNull
    public GlideOptions autoClone() {
        return secondInPlace();
    }

    /**
     * Every named method must call the base overload through super. An unqualified call would
     * dispatch to the override above and recurse without end. For example, sizeMultiplier(value)
     * here would run the override, which calls fraction again.
     */
    @CheckResult
    @NonNull
    public final GlideOptions fraction(@FloatRange(from = 0.0, to = 1.0) float value) {
        return (GlideOptions) super.sizeMultiplier(value);
    }

    @CheckResult
    @NonNull
    public final GlideOptions firstFlag(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @CheckResult
    @NonNull
    public final GlideOptions engineSetting(@NonNull DiskCacheStrategy setting) {
        return (GlideOptions) super.diskCacheStrategy(setting);
    }

    /**
     * Needs no separate helper, since no other override reaches it, so it casts the super result
     * in place.
     */
    @Override
    @CheckResult
    @NonNull
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    /**
     * GlideRequest.placeholder calls this on its mutable options and stores the returned object as
     * its request options.
     */
    @Override
    @CheckResult
    @NonNull
    public final GlideOptions placeholder(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    /**
     * Forwards the error drawable resource id to the base error method.
     */
    @CheckResult
    @NonNull
    public final GlideOptions secondDrawable(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideOptions secondFlag(boolean flag) {
        return (GlideOptions) super.skipMemoryCache(flag);
    }

    @CheckResult
    @NonNull
    public final GlideOptions size(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    /**
     * The key is passed to the base signature method, which ties it to cache lookups for this
     * request.
     */
    @CheckResult
    @NonNull
    public final GlideOptions loadSetting(@NonNull Key setting) {
        return (GlideOptions) super.signature(setting);
    }

    @CheckResult
    public final GlideOptions copy() {
        // The cast requires the base clone() to keep the runtime class of this object.
        return (GlideOptions) super.clone();
    }

    /**
     * The generic parameter keeps option and value types matched at compile time; the cast only
     * restores the subtype.
     */
    @Override
    @CheckResult
    @NonNull
    public final <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (GlideOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideOptions forType(@NonNull Class<?> type) {
        return (GlideOptions) super.decode(type);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions firstPreset() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    public final GlideOptions secondPreset() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    public final GlideOptions thirdPreset() {
        return (GlideOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public final GlideOptions fourthPreset() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    public final GlideOptions bitmapSetting(@NonNull Transformation<Bitmap> setting) {
        return (GlideOptions) super.transform(setting);
    }

    @CheckResult
    @NonNull
    public final GlideOptions fifthPreset() {
        return (GlideOptions) super.dontAnimate();
    }

    /**
     * GlideRequests.setRequestOptions and GlideRequest.placeholder call this on a fresh
     * GlideOptions to copy a plain RequestOptions into this type.
     */
    @Override
    @CheckResult
    @NonNull
    public final GlideOptions apply(@NonNull RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    /**
     * firstInPlace wraps the base lock, and secondInPlace below wraps the base autoClone.
     */
    @NonNull
    public final GlideOptions firstInPlace() {
        return (GlideOptions) super.lock();
    }

    @NonNull
    public final GlideOptions secondInPlace() {
        return (GlideOptions) super.autoClone();
    }
}
