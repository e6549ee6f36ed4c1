package com.vivo.iot.sdk.devicescan.bean;

/**
 * One field of a BLE rule: where the value sits in the device name (position, len) or in the
 * manufacturer data (position, len, oder 0 as is / 1 reversed), or its defaults (dfStr, dfInt).
 * position and len start at -1 and the strings empty, until the rule file sets them.
 */
public class BleItem {
    private int position = -1;
    private int len = -1;
    private int oder;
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

    public int getOder() {
        return oder;
    }

    public void setOder(int oder) {
        this.oder = oder;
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
        return "BleItem{position=" + position + ", len=" + len + ", oder=" + oder + ", dfInt=" + dfInt
                + ", dfStr='" + dfStr + "'}";
    }
}
