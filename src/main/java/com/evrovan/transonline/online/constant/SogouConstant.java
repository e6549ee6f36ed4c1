/*
 * Shared request constants: the action names for single-language and multi-language machine
 * translation, a feed endpoint, and the JSON media type for request bodies.
 */
package com.evrovan.transonline.online.constant;

import okhttp3.MediaType;

/**
 * 请求sogouOCR资源
 */

public class SogouConstant {
    public static final String TRANSALTE = "machineTranslate";

    public static final String HOME_LIST = "http://10.142.105.212:8080/reventondc/feed.jws"; //测试

    public static final String MULTI_TRANSALTE = "multiLangTranslate";
    public static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=UTF-8");
}
