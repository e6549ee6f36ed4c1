/*
 * Shared network constants: a feed service endpoint, two translate operation names, and the JSON
 * media type with a UTF-8 charset for okhttp request bodies.
 */
package com.evrovan.photo_online.constant;

import okhttp3.MediaType;

public class SogouConstant {
    public static final String HOME_LIST = "http://203.0.113.10:8080/feedservice/feed.jws";
    public static final String TRANSALTE = "machineTranslate";
    public static final String MULTI_TRANSALTE = "multiLangTranslate";
    public static  MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=UTF-8");

}
