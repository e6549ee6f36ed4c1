/*
 * Holds one BLE scan rule as plain mutable state: three strings and five BleItem parts, each with
 * a getter and setter, plus a copying clone and a toString for logs.
 */
package com.vivo.iot.sdk.devicescan.bean;

public class BleScanRuleBean {
    /**
     * The three string fields start as empty strings, so their getters return non-null values
     * until a setter is given null.
     */
    private String vendorCode = "";
    private String mainRegex = "";
    private String deviceUuid = "";
    /**
     * The BleItem fields start null until set, so callers reading them must check for null.
     */
    private BleItem type;
    private BleItem subtype;
    private BleItem sn;
    private BleItem mode;
    private BleItem ads;

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public String getMainRegex() {
        return mainRegex;
    }

    public void setMainRegex(String mainRegex) {
        this.mainRegex = mainRegex;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public BleItem getType() {
        return type;
    }

    public void setType(BleItem type) {
        this.type = type;
    }

    public BleItem getSubtype() {
        return subtype;
    }

    public void setSubtype(BleItem subtype) {
        this.subtype = subtype;
    }

    public BleItem getSn() {
        return sn;
    }

    public void setSn(BleItem sn) {
        this.sn = sn;
    }

    public BleItem getMode() {
        return mode;
    }

    public void setMode(BleItem mode) {
        this.mode = mode;
    }

    public BleItem getAds() {
        return ads;
    }

    public void setAds(BleItem ads) {
        this.ads = ads;
    }

    @Override
    public BleScanRuleBean clone() {
        BleScanRuleBean bean = new BleScanRuleBean();
        bean.setAds(this.ads);
        bean.setDeviceUuid(this.deviceUuid);
        bean.setMainRegex(this.mainRegex);
        bean.setMode(this.mode);
        bean.setSn(this.sn);
        bean.setSubtype(this.subtype);
        bean.setType(this.type);
        bean.setVendorCode(this.vendorCode);
        return bean;
    }

    @Override
    public String toString() {
        return "BleScanRuleBean{" +
                "vendorCode='" + vendorCode + '\'' +
                ", mainRegex='" + mainRegex + '\'' +
                ", deviceUuid='" + deviceUuid + '\'' +
                ", type=" + type +
                ", subtype=" + subtype +
                ", sn=" + sn +
                ", mode=" + mode +
                ", ads=" + ads +
                '}';
    }
}
