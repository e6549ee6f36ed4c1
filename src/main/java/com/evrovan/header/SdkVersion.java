/*
 * Reports the SDK's version string, held as a compile-time constant.
 */
package com.evrovan.header;

public class SdkVersion {

    private static final String SDK_VERSION = "0.1.12";

    public static String getVersion() {
        return SDK_VERSION;
    }
}
