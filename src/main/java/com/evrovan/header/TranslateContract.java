/*
 * Maps each translation direction code to its source and destination language codes from
 * LanguageContract; each of the six directions has Chinese on one side.
 */
package com.evrovan.header;

public class TranslateContract {

    public static final int ENGLISH_2_CHINESE = 0;
    public static final int CHINESE_2_ENGLISH = 1;
    public static final int JAPANESE_2_CHINESE = 2;
    public static final int CHINESE_2_JAPANESE = 3;
    public static final int KOREAN_2_CHINESE = 4;
    public static final int CHINESE_2_KOREAN = 5;

    /**
     * Chinese is the target for the three *_2_CHINESE codes. CHINESE_2_ENGLISH and any unknown
     * code keep the English default, so type 9 gives ENGLISH (0).
     */
    public static int getDestLanguage(int type) {

        int destLang = LanguageContract.ENGLISH;
        switch (type) {
            case ENGLISH_2_CHINESE:
            case JAPANESE_2_CHINESE:
            case KOREAN_2_CHINESE:
                destLang = LanguageContract.CHINESE;
                break;
            case CHINESE_2_JAPANESE:
                destLang = LanguageContract.JAPANESE;
                break;
            case CHINESE_2_KOREAN:
                destLang = LanguageContract.KOREAN;
                break;
            case CHINESE_2_ENGLISH:
            default:
                break;
        }

        return destLang;
    }

    /**
     * Mirrors getDestLanguage but defaults to Chinese. For example, KOREAN_2_CHINESE (4) gives
     * KOREAN (3), while an unknown code gives CHINESE, so together with getDestLanguage an unknown
     * type reads as CHINESE_2_ENGLISH.
     */
    public static int getSourceLanguage(int type) {
        int sourceLang = LanguageContract.CHINESE;
        switch (type) {
            case ENGLISH_2_CHINESE:
                sourceLang = LanguageContract.ENGLISH;
                break;
            case JAPANESE_2_CHINESE:
                sourceLang = LanguageContract.JAPANESE;
                break;
            case KOREAN_2_CHINESE:
                sourceLang = LanguageContract.KOREAN;
                break;
            case CHINESE_2_JAPANESE:
            case CHINESE_2_KOREAN:
            case CHINESE_2_ENGLISH:
            default:
                break;
        }

        return sourceLang;
    }

}
