/*
 * Recognizer for Korean text, pairing char_Korea.U with the Korean language flag.
 */
package com.evrovan.ocr;

public class RecogKorean extends OcrRecog {

    @Override
    protected String getRecognizeFileName() {
        return GraphicFileManager.RECOGNIZE_KOREAN_RECOGNIZE_FILE;
    }


    @Override
    protected int getLanguageType() {
        return LANG_KR;
    }

}
