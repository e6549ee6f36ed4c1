package com.vivo.iot.sdk.devicescan.bean;

import android.text.TextUtils;

/**
 * The "data" of a config query reply (read by Gson): the latest config file of one type, where to
 * download it and its MD5.
 */
public class JsonConfigBean {
    private String type;
    private int version;
    private String url;
    private String fileName;
    private String md5;

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }

    /** A reply can be downloaded only with a URL, a file name and an MD5. */
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(md5);
    }
}
