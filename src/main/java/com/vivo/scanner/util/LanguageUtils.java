/*
 * Converts between translation language codes such as "en" or "zh-CHS", localized display names
 * from string resources, and integer indices for language pairs. Name lookups compare against the
 * current resource strings, so results follow the device locale. Unknown inputs fall back to
 * Chinese, an empty string or a fixed default index instead of throwing.
 */
package com.vivo.scanner.util;

import android.content.Context;

import com.evrovan.header.LanguageContract;
import com.vivo.scanner.R;

public class LanguageUtils {
    /**
     * code must be non-null, since a switch on a null String throws NullPointerException;
     * unrecognized codes return the code "zh-CHS" itself, not a display name. The "ru" case uses
     * the lan_pt resource, and getLanguageCodeByName maps lan_pt back to "ru", so the two stay
     * inverse.
     */
    public static String getLanguageNameByCode(String code, Context context) {
        String ret;
        switch (code) {
            case "zh-CHS":
                ret = context.getResources().getString(R.string.lan_zh);
                break;
            case "en":
                ret = context.getResources().getString(R.string.lan_en);
                break;
            case "es":
                ret = context.getResources().getString(R.string.lan_es);
                break;
            case "fr":
                ret = context.getResources().getString(R.string.lan_fr);
                break;
            case "ja":
                ret = context.getResources().getString(R.string.lan_ja);
                break;
            case "ko":
                ret = context.getResources().getString(R.string.lan_ko);
                break;
            case "ru":
                ret = context.getResources().getString(R.string.lan_pt);
                break;
            default:
                ret = "zh-CHS";
        }
        return ret;
    }

    /**
     * Works on display names and returns the same numbers getLanguagePairIndex gives for the
     * matching codes, e.g. Chinese to Japanese is 3 in both. Any pair not listed, including Korean
     * to Chinese, falls through to 4.
     */
    public static int getLanguageSwitchIndex(String fromLang, String toLang, Context context) {
        if (fromLang.equals(context.getResources().getString(R.string.lan_zh)) && toLang.equals(context.getResources().getString(R.string.lan_en))) {
            return 1;
        }
        if (fromLang.equals(context.getResources().getString(R.string.lan_zh)) && toLang.equals(context.getResources().getString(R.string.lan_ja))) {
            return 3;
        }
        if (fromLang.equals(context.getResources().getString(R.string.lan_zh)) && toLang.equals(context.getResources().getString(R.string.lan_ko))) {
            return 5;
        }
        if (fromLang.equals(context.getResources().getString(R.string.lan_en)) && toLang.equals(context.getResources().getString(R.string.lan_zh))) {
            return 0;
        }
        if (fromLang.equals(context.getResources().getString(R.string.lan_ja)) && toLang.equals(context.getResources().getString(R.string.lan_zh))) {
            return 2;
        }
        return 4;
    }

    /**
     * Index constants come from LanguageContract; an index outside the four handled cases returns
     * "".
     */
    public static String getLanguageNameByIndex(int index, Context context) {
        String ret = "";
        switch (index) {
            case LanguageContract.ENGLISH:
                ret = context.getResources().getString(R.string.lan_en);
                break;
            case LanguageContract.CHINESE:
                ret = context.getResources().getString(R.string.lan_zh);
                break;
            case LanguageContract.JAPANESE:
                ret = context.getResources().getString(R.string.lan_ja);
                break;
            case LanguageContract.KOREAN:
                ret = context.getResources().getString(R.string.lan_ko);
                break;
        }
        return ret;
    }

    /**
     * Each pair involves Chinese: X to Chinese gets an even number and Chinese to X the next odd
     * one, e.g. ja→zh-CHS 2 and zh-CHS→ja 3, fr 6/7, es 10/11. Any other pair, including
     * same-language pairs, returns 1, and a null fromLang throws on equals.
     */
    public static int getLanguagePairIndex(String fromLang, String toLang) {
        String fromLangCode = fromLang;
        String toLangCode = toLang;
        int ret = 1;
        if (fromLangCode.equals("zh-CHS")) {
            if (toLangCode.equals("en")) {
                ret = 1;
            } else if (toLangCode.equals("ja")) {
                ret = 3;
            } else if (toLangCode.equals("ko")) {
                ret = 5;
            } else if (toLangCode.equals("fr")) {
                ret = 7;
            } else if (toLangCode.equals("ru")) {
                ret = 9;
            } else if (toLangCode.equals("es")) {
                ret = 11;
            }
        } else if (fromLangCode.equals("en")) {
            if (toLangCode.equals("zh-CHS")) {
                ret = 0;
            }
        } else if (fromLangCode.equals("es")) {
            if (toLangCode.equals("zh-CHS")) {
                ret = 10;
            }
        } else if (fromLangCode.equals("fr")) {
            if (toLangCode.equals("zh-CHS")) {
                ret = 6;
            }
        } else if (fromLangCode.equals("ja")) {
            if (toLangCode.equals("zh-CHS")) {
                ret = 2;
            }
        } else if (fromLangCode.equals("ko")) {
            if (toLangCode.equals("zh-CHS")) {
                ret = 4;
            }
        } else if (fromLangCode.equals("ru")) {
            if (toLangCode.equals("zh-CHS")) {
                ret = 8;
            }
        }
        return ret;
    }

    /**
     * Inverse of getLanguageNameByCode for the seven names it handles; null returns null and any
     * unmatched name defaults to "zh-CHS".
     */
    public static String getLanguageCodeByName(String name, Context context) {
        if (name == null) {
            return null;
        }
        String code = "zh-CHS";
        if (name.equals(context.getResources().getString(R.string.lan_zh))) {
            code = "zh-CHS";
        } else if (name.equals(context.getResources().getString(R.string.lan_en))) {
            code = "en";
        } else if (name.equals(context.getResources().getString(R.string.lan_es))) {
            code = "es";
        } else if (name.equals(context.getResources().getString(R.string.lan_fr))) {
            code = "fr";
        } else if (name.equals(context.getResources().getString(R.string.lan_ja))) {
            code = "ja";
        } else if (name.equals(context.getResources().getString(R.string.lan_ko))) {
            code = "ko";
        } else if (name.equals(context.getResources().getString(R.string.lan_pt))) {
            code = "ru";
        }
        return code;
    }
}
