package com.vivo.iot.sdk.utils;

import com.vivo.iot.sdk.IotScanManager;

/**
 * The addresses of the IoT server. When the system property scanner.server (a base URL) is set,
 * its scheme, host and port take the place of those of every address the SDK reaches (the server,
 * the LAN devices it probes, the SSDP group), path and query kept.
 */
public class UriUtils {
    private static final String SERVER = "https://iot-api.example";
    private static final String SERVER_TEST = "https://iot-api-test.example";
    private static final String SETTING = "scanner.server";

    /**
     * @param type 1 product catalog, 2 scan config files, 3 product type (category image)
     * @return the request URL, null for another type
     */
    public static String getUri(int type) {
        String path;
        switch (type) {
            case 1:
                path = "/iot/v1/products/query";
                break;
            case 2:
                path = "/iot/v1/config/query";
                break;
            case 3:
                path = "/iot/v1/productType/query";
                break;
            default:
                return null;
        }
        return toServer((IotScanManager.getInstance().serverDebug() ? SERVER_TEST : SERVER) + path);
    }

    /** The url as it is, or with the setting's scheme, host and port when the setting is set. */
    public static String toServer(String url) {
        String base = System.getProperty(SETTING);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return base.replaceAll("/+$", "") + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
