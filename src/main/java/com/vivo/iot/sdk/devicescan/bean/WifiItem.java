package com.vivo.iot.sdk.devicescan.bean;

/**
 * One field of a Wi-Fi rule: where the value sits in the device's hotspot SSID (position, len; a
 * len of 0 or less takes the rest), or its defaults (dfStr, dfInt). position and len start at -1.
 */
public class WifiItem {
    private int position = -1;
    private int len = -1;
    private int dfInt = -1;
    private String dfStr = "";

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getDfInt() {
        return dfInt;
    }

    public void setDfInt(int dfInt) {
        this.dfInt = dfInt;
    }

    public String getDfStr() {
        return dfStr;
    }

    public void setDfStr(String dfStr) {
        this.dfStr = dfStr;
    }

    @Override
    public String toString() {
        return "WifiItem{position=" + position + ", len=" + len + ", dfInt=" + dfInt + ", dfStr='"
                + dfStr + "'}";
    }
}
