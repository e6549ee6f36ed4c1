/*
 * Loads the native library "sogou_translate_sdk_core" when the class is first initialized and
 * exposes its key lookup, plus an overload that passes fixed arguments.
 */
package com.evrovan.sogoutranslatecore;

public class SogouTranslateCore {

    static {
        System.loadLibrary("sogou_translate_sdk_core");
    }

    public native String getEntireKey(String nullStr, String id);

    public String getEntireKey() {
        return getEntireKey("", "1992");
    }
}
