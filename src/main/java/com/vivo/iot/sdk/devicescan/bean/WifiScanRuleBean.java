/*
 * Holds one Wi-Fi scan rule as mutable fields with getters and setters: vendor code and main regex
 * strings plus four WifiItem parts, with a clone and a toString for logs.
 */
package com.vivo.iot.sdk.devicescan.bean;

public class WifiScanRuleBean {
    /**
     * The strings default to empty and the WifiItem fields to null, so before the setters run only
     * the item getters can return null.
     */
    private String vendorCode = "";
    private String mainRegex = "";
    private WifiItem type;
    private WifiItem subtype;
    private WifiItem sn;
    private WifiItem mode;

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

    public WifiItem getType() {
        return type;
    }

    public void setType(WifiItem type) {
        this.type = type;
    }

    public WifiItem getSubtype() {
        return subtype;
    }

    public void setSubtype(WifiItem subtype) {
        this.subtype = subtype;
    }

    public WifiItem getSn() {
        return sn;
    }

    public void setSn(WifiItem sn) {
        this.sn = sn;
    }

    public WifiItem getMode() {
        return mode;
    }

    public void setMode(WifiItem mode) {
        this.mode = mode;
    }

    @Override
    public WifiScanRuleBean clone() {
        WifiScanRuleBean bean = new WifiScanRuleBean();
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
        return "WifiScanRuleBean{" +
                "vendorCode='" + vendorCode + '\'' +
                ", mainRegex='" + mainRegex + '\'' +
                ", type=" + type +
                ", subtype=" + subtype +
                ", sn=" + sn +
                ", mode=" + mode +
                '}';
    }
}
