/*
 * Converts between the two translation directions, held as the ints 1 and 2, and language code
 * strings. getTranslateType derives a direction from a from/to pair. getFromLanguage and
 * getToLanguage turn a direction back into its codes. The two deprecated methods each look at only
 * one side of the pair.
 */
package com.evrovan.photo_online.constant;

public class LanguageContract {

    public interface TranslateType {
        int CHINESE_SIMPLIFIED_2_ENGLISH = 1;
        int ENGLISH_2_CHINESE_SIMPLIFIED = 2;
    }

    public interface LanguageName{

        String CHINESE_SIMPLIFIED = "zh-CHS";
        String ENGLISH = "en"; //英语
        String AUTO = "auto";
    }

    public static String TAG = "LanguageContract";

    /**
     * 根据lan值转换成判断翻译类型的语言是中译英还是英译中，否则默认中译英
     */
    public static int getTranslateType(String fromlLanguage,String toLaguage) {
        // Only the exact pair "en" to "zh-CHS" gives 2. Every other input, including "auto" or
        // null, falls back to 1. For example ("en","zh-CHS") gives 2 and ("auto","zh-CHS") gives
        // 1. Calling equals on the constant makes null inputs safe.
        if (LanguageName.ENGLISH.equals(fromlLanguage)&& LanguageName.CHINESE_SIMPLIFIED.equals(toLaguage)) {
            return TranslateType.ENGLISH_2_CHINESE_SIMPLIFIED;
        } else {
            return TranslateType.CHINESE_SIMPLIFIED_2_ENGLISH;
        }
    }



    /**
     * 根据要翻译成的语言得到翻译类型
     */
    @Deprecated
    public static int getTranslateTypeByToLanguage(String toLanguage) {
        // Any target other than "en", including "auto" or null, is treated as English to Chinese.
        if (LanguageName.ENGLISH.equals(toLanguage)) {
            return TranslateType.CHINESE_SIMPLIFIED_2_ENGLISH;
        } else {
            return TranslateType.ENGLISH_2_CHINESE_SIMPLIFIED;
        }
    }

    @Deprecated
    public static int getTranslateTypeByFromLanguage(String fromLan) {
        // This mirrors the method above from the source side: only "en" gives 2, and everything
        // else gives 1.
        if (LanguageName.ENGLISH.equals(fromLan)) {
            return TranslateType.ENGLISH_2_CHINESE_SIMPLIFIED;
        } else {
            return TranslateType.CHINESE_SIMPLIFIED_2_ENGLISH;
        }
    }

    public static String getFromLanguage(int translateType) {
        // A type with no matching case keeps "auto". For example 1 gives "zh-CHS" and 5 gives
        // "auto". getToLanguage uses the same fallback.
        String language = LanguageName.AUTO;
        switch (translateType) {
            case TranslateType.CHINESE_SIMPLIFIED_2_ENGLISH:
                language = LanguageName.CHINESE_SIMPLIFIED;
                break;

            case TranslateType.ENGLISH_2_CHINESE_SIMPLIFIED:
                language = LanguageName.ENGLISH;
                break;
        }
        return language;
    }

    public static String getToLanguage(int translateType) {
        String language = LanguageName.AUTO;
        switch (translateType) {
            case TranslateType.CHINESE_SIMPLIFIED_2_ENGLISH:
                language = LanguageName.ENGLISH;
                break;

            case TranslateType.ENGLISH_2_CHINESE_SIMPLIFIED:
                language = LanguageName.CHINESE_SIMPLIFIED;
                break;
        }
        return language;
    }

}
