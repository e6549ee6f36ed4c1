/*
 * Contract for a question sub-mode: accept a camera bitmap or a picker result, and supply its
 * request code and tips string.
 */
package com.vivo.scanner.question.submodel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

public interface QuestionSubModel {
    void handleBitmap(Bitmap bitmap, int i, Rect rect);

    boolean handleIntent(Intent intent, int i);

    int getRequestCode();
    int getTipsResId();

}
