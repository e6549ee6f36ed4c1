/*
 * Holds one found-device row as plain fields with accessors. The class checks none of the values,
 * so any of them may be null.
 */
package com.vivo.iot.sdk.db;

/**
 * One row of the found_device table: a LAN device that a scan confirmed, with its manufacturer.
 */
public class FoundDeviceInfo {
    private String deviceId;
    /**
     * Has a getter but no setter in this class.
     */
    private String deviceMac;
    private String deviceIp;
    /**
     * The router the device was seen on, stored beside its IP.
     */
    private String deviceRouter;
    private String manufacturerId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDeviceRouter() {
        return deviceRouter;
    }

    public void setDeviceRouter(String deviceRouter) {
        this.deviceRouter = deviceRouter;
    }

    public String getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }
}
