/*
 * Chooses the recognizer subclass for a LanguageContract code. The returned object is not
 * initialized, so its native handle stays 0 until init(Context) runs.
 */
package com.evrovan.ocr;

import android.util.Log;

import com.evrovan.header.LanguageContract;

public class RecognizeFactory {

    private static final String TAG = "RecognizeFactory";

    public static IOcrRecog getRecognizeInstance(int mode) {

        IOcrRecog recog = null;
        switch (mode) {
            case LanguageContract.ENGLISH:
            case LanguageContract.CHINESE:
                recog = new RecogChineseEnglish();
                break;

            case LanguageContract.JAPANESE:
                recog = new RecogJapanese();
                break;
            case LanguageContract.KOREAN:
                recog = new RecogKorean();
                break;
            // Unknown codes still get a Chinese-English recognizer. The error goes through
            // android.util.Log directly, so it is logged even when LogUtil is switched off.
            default:
                recog = new RecogChineseEnglish();
                Log.e(TAG, "get Recog error type: " + mode);
                break;
        }

        return recog;
    }
}
