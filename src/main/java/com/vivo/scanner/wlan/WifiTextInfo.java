/*
 * Serializable pair of SSID and password; the result fragment fills it from JSON, updates it as
 * the fields are edited, and turns it back into JSON for the settings screen.
 */
package com.vivo.scanner.wlan;

import java.io.Serializable;

public class WifiTextInfo implements Serializable{
    private String ssid;
    private String password;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "[ssid=" + ssid + ", password=" + password + "]";
    }

}
