/*
 * Integer codes from 1 to 8 that tell apart failures in the online stages (OCR, translation, JSON
 * conversion, photo display), taking a picture offline, and having no network.
 */
package com.evrovan.transonline.online.constant;

/**
 * 错误码
 */

public class ErrorCode {
    public static final int ONLINE_ERROR_DECODE_PNG = 1;
    public static final int ONLINE_ERROR_OCR = 2;
    public static final int ONLINE_ERROR_RESOLVE_OCR = 3;
    public static final int ONLINE_ERROR_TRANSLATE = 4;
    public static final int ONLINE_ERROR_JSON_TRANS = 5;//线上数据转型错误
    public static final int ONLINE_ERROR_SHOW_PHOTO = 6;

    public static final int OFFLINE_ERROR_TAKE_PIC = 7;

    public static final int NO_NET = 8;

}
