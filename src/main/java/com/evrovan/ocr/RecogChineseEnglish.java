/*
 * Recognizer for Chinese and English text, pairing char.U with the combined language flag.
 */
package com.evrovan.ocr;

public class RecogChineseEnglish extends OcrRecog {

    @Override
    protected String getRecognizeFileName() {
        return GraphicFileManager.RECOGNIZE_CHINESE_ENGLISH_FILE;
    }

    @Override
    protected int getLanguageType() {
        return LANG_CNEN;
    }

}
