/*
 * Recognizer for Japanese text, pairing char_Japan.U with the Japanese language flag.
 */
package com.evrovan.ocr;

public class RecogJapanese extends OcrRecog {

    @Override
    protected String getRecognizeFileName() {
        return GraphicFileManager.RECOGNIZE_JAPAN_RECOGNIZE_FILE;
    }

    @Override
    protected int getLanguageType() {
        return LANG_JP;
    }

}
