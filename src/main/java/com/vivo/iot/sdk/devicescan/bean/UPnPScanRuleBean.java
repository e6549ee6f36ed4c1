package com.vivo.iot.sdk.devicescan.bean;

/**
 * Scan rule for one LAN (UPnP) vendor: the vendor code and the pattern its answers match.
 */
public class UPnPScanRuleBean {
    private String vendorCode = "";
    private String mainRegex = "";

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public void setMainRegex(String mainRegex) {
        this.mainRegex = mainRegex;
    }

    @Override
    public String toString() {
        return "UPnPScanRuleBean{vendorCode='" + vendorCode + "', mainRegex='" + mainRegex + "'}";
    }
}
