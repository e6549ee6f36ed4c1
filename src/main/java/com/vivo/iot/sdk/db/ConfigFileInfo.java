package com.vivo.iot.sdk.db;

/**
 * One row of the config_file table: a downloaded config file of one type (wifi, ble, lan, qrcode,
 * products) with its version, MD5, path, source URL and the time it was stored.
 */
public class ConfigFileInfo {
    private String type;
    private String md5;
    private int version;
    private String fileName;
    private String downloadUrl;
    private long updateTime;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "ConfigFileInfo{type='" + type + "', version=" + version + ", fileName='" + fileName
                + "', md5='" + md5 + "', updateTime=" + updateTime + "}";
    }
}
