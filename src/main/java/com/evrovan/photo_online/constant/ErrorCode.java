package com.evrovan.photo_online.constant;

/**
 * 错误码宏定义
 */

public class ErrorCode {
    /**解析png的时候抛异常*/
    public static final int ONLINE_ERROR_DECODE_PNG = 1;
    /**ocr请求抛异常*/
    public static final int ONLINE_ERROR_OCR = 2;
    /**ocr 结果解析解析异常*/
    public static final int ONLINE_ERROR_RESOLVE_OCR = 3;
    /**翻译的时候抛异常*/
    public static final int ONLINE_ERROR_TRANSLATE = 4;
    /**返回结果解析的时候抛异常*/
    public static final int ONLINE_ERROR_JSON_TRANS = 5;
    /**最后显示图片的时候抛异常*/
    public static final int ONLINE_ERROR_SHOW_PHOTO = 6;
    /**拍照功能抛异常*/
    public static final int OFFLINE_ERROR_TAKE_PIC = 7;
    /**无网络*/
    public static final int NO_NET = 8;

}
