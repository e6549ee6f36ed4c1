package com.vivo.iot.sdk.devicescan.upnp;

/**
 * An SSDP search request (M-SEARCH) for one search target; toString gives the datagram's text.
 */
public class DiscoverMessage {
    private final String host;
    private final int port;
    private final int mx;
    private final String st;
    private final String userAgent;

    /**
     * @param mx        seconds a device may wait before it answers
     * @param st        the search target, e.g. "iot:rootdevice"
     * @param userAgent optional USER-AGENT header, left out when null
     */
    public DiscoverMessage(String host, int port, int mx, String st, String userAgent) {
        this.host = host;
        this.port = port;
        this.mx = mx;
        this.st = st;
        this.userAgent = userAgent;
    }

    @Override
    public String toString() {
        return "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + host + ":" + port + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: " + mx + "\r\n"
                + "ST: " + st + "\r\n"
                + (userAgent == null ? "" : "USER-AGENT: " + userAgent + "\r\n")
                + "\r\n";
    }
}
