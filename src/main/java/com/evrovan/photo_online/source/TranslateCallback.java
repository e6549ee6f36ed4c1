/*
 * Receives either the fields of a finished translation or an error code with the failed call.
 */
package com.evrovan.photo_online.source;

import okhttp3.Call;

public interface TranslateCallback {
    void onTranslate(String translatedText, String text, String content,int translateType);

    void showError(int type, Call call);
}
