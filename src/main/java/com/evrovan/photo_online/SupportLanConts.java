/*
 * Defines language code string constants; LAN_ZH uses the code "zh-CHS" rather than a bare
 * language code.
 */
package com.evrovan.photo_online;

public class SupportLanConts {
    public static final String LAN_ZH = "zh-CHS";
    public static final String LAN_EN = "en";
    public static final String LAN_JA = "ja";
    public static final String LAN_KO = "ko";
    public static final String LAN_FR = "fr";
    public static final String LAN_ES = "es";
    public static final String LAN_PT = "ru";
}
