package com.vivo.iot.sdk.devicescan.upnp;

/**
 * A LAN device that answered an SSDP search: its uuid, address, vendor code and the router it was
 * seen on (2.4 GHz or 5 GHz SSID).
 */
public class UPnPDevice {
    private long timestamp;
    private String vendorCode;
    private String ip;
    private String uuid;
    private String routerSsid24 = "";
    private String routerSsid5 = "";

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRouterSsid24() {
        return routerSsid24;
    }

    public void setRouterSsid24(String routerSsid24) {
        this.routerSsid24 = routerSsid24;
    }

    public String getRouterSsid5() {
        return routerSsid5;
    }

    public void setRouterSsid5(String routerSsid5) {
        this.routerSsid5 = routerSsid5;
    }
}
