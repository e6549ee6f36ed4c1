/*
 * Language code strings, added on top of the SupportLanConts base class, for the supported OCR
 * languages.
 */
package com.evrovan.cameratest.online;

import com.evrovan.photo_online.SupportLanConts;

/**
 * Supported languages: en, zh-CHS, ja, ko, fr, es
 */
public class ArSupportLanConts extends SupportLanConts {
    public static final String LAN_EN = "en";
    public static final String LAN_ZH = "zh-CHS";
    public static final String LAN_JA = "ja";
    public static final String LAN_KO = "ko";
    public static final String LAN_FR = "fr";
    public static final String LAN_ES = "es";
    public static final String LAN_PT = "ru";
}
