/*
 * Stand-in for the vendor upgrade SDK's identifier adapter (Android 10 and later): the app hands
 * the SDK its device identifiers through it.
 */
package com.vivo.upgradelibrary.utils;

public abstract class AdapterAndroidQ {
    public abstract String getOaid();

    public abstract String getAaid();

    public abstract String getVaid();
}
