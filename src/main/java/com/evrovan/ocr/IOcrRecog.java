/*
 * Contract for a language-specific text recognizer that works on a raw image buffer.
 */
package com.evrovan.ocr;

import android.content.Context;

public interface IOcrRecog {

    void init(Context context);

    void releaseOcrRecog();

    String sogouOCR(byte[] bytes,short width,short height,int threshold);
}
