/*
 * Immutable holder of the network type, SSID and password read from a Wi-Fi QR code. The values
 * are set once through the constructor and read back through the three getters.
 */
package com.vivo.scanner.scanqr.wifi;

/**
 * A network read from a Wi-Fi QR code ("WIFI:T:..;S:..;P:..;H:..;;") by WifiQrParser.
 */
public class WifiNetworkInfo {
    private final String type;
    private final String ssid;
    private final String password;

    public WifiNetworkInfo(String type, String ssid, String password, boolean hidden,
            String eapIdentity, String identityPassword, String eapMethod, String phase2Method) {
        this.type = type;
        this.ssid = ssid;
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }
}
