/*
 * A mutable record of one device's vendor, identity, network and QR-code details, layered on the
 * category data it inherits from DeviceCategoryInfo. Every String field starts as an empty string
 * except deviceSSID, which starts null, while configType starts at -1 and featureSupport at 0.
 * isQrCodeValid combines the inherited class id with this class's vendor id and QR code, and
 * toString prepends the parent's text to these fields.
 */
package com.vivo.iot.sdk.db;

import android.text.TextUtils;

public class DeviceInfo extends DeviceCategoryInfo{
    /**
     * Starts at -1 rather than 0, so a value that was never set differs from a config type of 0.
     */
    private int configType = -1;
    private String vendorCode = "";
    private String vendorId = "";
    private String vendorName = "";
    private String name = "";
    /**
     * This is the only String field with no empty-string default, so getDeviceSSID returns null
     * until it is set, and toString prints "null" for it.
     */
    private String deviceSSID;
    private String deviceMac = "";
    private String deviceSn = "";
    private String ip = "";
    private String ssid_24 = "";
    private String ssid_5 = "";
    private int featureSupport = 0;
    private String qrCode = "";

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    /**
     * Overrides the parent accessor to read this class's own vendorId field, so any code calling
     * getVendorId on a DeviceInfo, including isQrCodeValid, sees this value.
     */
    @Override
    public String getVendorId() {
        return vendorId;
    }

    @Override
    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public int getConfigType() {
        return configType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSsid_24() {
        return ssid_24;
    }

    public void setSsid_24(String ssid_24) {
        this.ssid_24 = ssid_24;
    }

    public String getSsid_5() {
        return ssid_5;
    }

    public void setSsid_5(String ssid_5) {
        this.ssid_5 = ssid_5;
    }

    public int getFeatureSupport() {
        return featureSupport;
    }

    public void setFeatureSupport(int featureSupport) {
        this.featureSupport = featureSupport;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * True only when all three checks pass: a non-zero class id, a vendor id and a QR code. For
     * example, class id 5, vendor id "v1" and qrCode "" gives false at the last check.
     */
    public boolean isQrCodeValid(){
        if(getClassId() == 0L){
            return false;
        }
        // TextUtils.isEmpty treats null and "" the same, so a vendor id set to null also fails
        // here.
        if(TextUtils.isEmpty(getVendorId())){
            return false;
        }
        if(TextUtils.isEmpty(qrCode)){
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Chains the parent's description first, so the output reads as category fields followed
        // by device fields.
        return super.toString() + "-DeviceInfo{" +
                "configType=" + configType +
                ", vendorCode='" + vendorCode + '\'' +
                ", vendorId='" + vendorId + '\'' +
                ", vendorName='" + vendorName + '\'' +
                ", name='" + name + '\'' +
                ", vendorCode='" + vendorCode + '\'' +
                ", deviceSSID='" + deviceSSID + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceSn='" + deviceSn + '\'' +
                ", ip='" + ip + '\'' +
                ", ssid_24='" + ssid_24 + '\'' +
                ", ssid_5='" + ssid_5 + '\'' +
                ", featureSupport=" + featureSupport +
                ", qrCode=" + qrCode +
                '}';
    }
}
